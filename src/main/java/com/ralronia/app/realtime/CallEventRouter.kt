/*
 * Routes call signals: incoming calls with an ignored id are dropped, other incoming calls go to
 * receiveIncoming, and everything else is emitted to call-event listeners.
 */
package com.ralronia.app.realtime

import com.ralronia.app.data.CallSignalEnvelope

internal object CallEventRouter : (CallSignalEnvelope) -> Unit {
  override fun invoke(p1: CallSignalEnvelope) {
		val envelope = p1
		val callId = envelope.call_id
		if (envelope.type == "call.incoming" && callId != null && RealtimeManager.shouldIgnoreCall(callId)) {
			return@invoke
		}
		when (envelope.type) {
			"call.incoming" -> { RealtimeManager.receiveIncoming(envelope); return@invoke }
			"call.ended", "call.ended.local", "call.unavailable" -> if (callId != null) RealtimeManager.clearPendingIncoming(callId)
		}
		RealtimeManager._callEvents.tryEmit(envelope)
		}
}
