/*
 * Mirrors the events socket's connection state into RealtimeManager; on each connect it sends
 * foreground presence over that socket and notifies SecureMessages in the background.
 */
package com.ralronia.app.realtime

import com.ralronia.app.data.EventsSocket
import com.ralronia.app.data.SecureMessages
import kotlinx.coroutines.launch

internal class EventsConnectedHandler(private val socket: EventsSocket) : (Boolean) -> Unit {
  override fun invoke(p1: Boolean) {
    RealtimeManager._eventsConnected.value = p1
		if (p1) {
			socket.send(mapOf("type" to "presence.foreground", "active" to RealtimeManager.appForeground))
			// runCatching swallows any failure from the notification.
			RealtimeManager.scope.launch { runCatching { SecureMessages.get(RealtimeManager.sessionStore).connected() } }
		}
		}
}
