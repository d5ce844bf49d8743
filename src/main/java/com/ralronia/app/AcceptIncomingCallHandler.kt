/*
 * Accepts an incoming call once the local answer exists: it signs the answer, installs the derived
 * media keys in WebRTC, shows the verification emoji and then posts the acceptance. On success it
 * starts signal polling and schedules the relay fallback; a failure ends the call, but only while
 * token and call id still match.
 */
package com.ralronia.app

import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.CallAcceptRequest
import com.ralronia.app.data.CallKeyExchange
import com.ralronia.app.data.errorText
import kotlinx.coroutines.launch

class AcceptIncomingCallHandler(
    private val model: AppViewModel,
    private val token: String,
    private val callId: Long,
    private val exchange: CallKeyExchange
) : (String) -> Unit {
    override fun invoke(answer: String) {
    // Drops answers for a call that has since been replaced or ended.
    if (!isCurrent()) return
    model.viewModelScope.launch {
        try {
            val accepted = exchange.sign(answer, callId)
            val keys = exchange.keys(callId)
            // A false result throws here and the catch below ends the call before the server is
            // ever told it was accepted.
            check(model.webRtc.installCallKeys(keys)) { "Не удалось включить шифрование медиа" }
            model._state.value = model._state.value.copy(call = model._state.value.call?.copy(verificationEmoji = exchange.emoji))
            val response = model.api.acceptCallHttp(callId, CallAcceptRequest(accepted))
            // The request suspends, so the call may have been replaced meanwhile.
            if (!isCurrent()) return@launch
            if (!response.isSuccessful) {
                model.cleanupCall(response.errorText())
                return@launch
            }
            model.startCallSignalPoll(callId)
            model.scheduleRelayFallback(callId)
        } catch (e: Exception) {
            if (isCurrent()) model.cleanupCall(model.networkError(e))
        }
    }
    }

    // Both token and call id must still match: a newer call or a hang-up replaces them.
    private fun isCurrent() = model.activeCallToken == token && model._state.value.call?.callId == callId
}
