/*
 * Turns user events into local notifications, only when Firebase is available: created
 * notifications become mention alerts, and chat updates carrying a message become message alerts.
 */
package com.ralronia.app.realtime

import com.ralronia.app.data.UserEventEnvelope
import kotlinx.coroutines.flow.FlowCollector

internal object UserEventCollector : FlowCollector<UserEventEnvelope> {
  override suspend fun emit(value: UserEventEnvelope) {
    if (PushToken.firebaseAvailable(RealtimeManager.appContext)) {
      when (value.type) {
        "notification.created" -> value.notification?.let { LynxNotifications.mention(RealtimeManager.appContext, it) }
        "chat.updated" -> value.message?.let {
          LynxNotifications.message(
            RealtimeManager.appContext,
            value.chat_id ?: it.chat_id,
            it,
            value.chat?.peer,
            value.chat,
          )
        }
      }
    }
    }
}
