package com.ralronia.app.realtime

import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.UserEventEnvelope
import com.ralronia.app.ui.components.VerificationUpdates
import kotlinx.coroutines.launch

internal object UserEventHandler : (UserEventEnvelope) -> Unit {
  override fun invoke(p1: UserEventEnvelope) {
		val event = p1
		// Verification events are forwarded here and still fall through to the when below.
		if (event.type == "verification.changed") VerificationUpdates.accept(event)
		when {
			event.type in setOf("secure.envelope", "secure.receipts") -> SecureMessages.get(RealtimeManager.sessionStore).event(event, RealtimeManager::publishSecureEvent)
			event.type.startsWith("call.") || event.type.startsWith("webrtc.") -> {
				val envelope = with(RealtimeManager) { event.asCallSignal() }
				val callId = envelope.call_id
				// Same rule as CallEventRouter: ignored incoming calls are dropped, and incoming
				// calls never reach _callEvents.
				if (envelope.type != "call.incoming" || callId == null || !RealtimeManager.shouldIgnoreCall(callId)) {
					if (envelope.type == "call.incoming") {
						RealtimeManager.receiveIncoming(envelope)
					} else {
						if (envelope.type in setOf("call.ended", "call.ended.local", "call.unavailable") && callId != null) RealtimeManager.clearPendingIncoming(callId)
						RealtimeManager._callEvents.tryEmit(envelope)
		}
	}
	}
			// Call messages are persisted in a coroutine on RealtimeManager.scope; a failure
			// yields null, so nothing is published.
			event.message?.kind == "call" -> RealtimeManager.scope.launch { runCatching { SecureMessages.get(RealtimeManager.sessionStore).persistCallEvent(event) }.getOrNull()?.let(RealtimeManager::publishSecureEvent) }
			else -> RealtimeManager._userEvents.tryEmit(event)
		}
		}
}
