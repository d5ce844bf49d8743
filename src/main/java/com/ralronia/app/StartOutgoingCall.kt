/*
 * Starts an outgoing call: signs the offer, asks the server to create the call, applies the
 * returned envelope and arms a watchdog for stalled setup. After each suspension it compares
 * activeCallToken, so stale results never tear down a newer call.
 */
package com.ralronia.app

import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.CallFinishRequest
import com.ralronia.app.data.CallKeyExchange
import com.ralronia.app.data.CallStartRequest
import com.ralronia.app.data.CallUiState
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.errorText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun startOutgoingCall(
    model: AppViewModel,
    peer: ChatPeerDto,
    current: CallUiState,
    exchange: CallKeyExchange,
    offer: String,
    token: String
) {
    try {
        val signedOffer = exchange.sign(offer)
        val response = model.api.startCallHttp(CallStartRequest(peer.id, current.kind, signedOffer))
        if (model.activeCallToken != token) return
        if (!response.isSuccessful) {
            model.cleanupCall(response.errorText())
            return
        }
        val callEnvelope = response.body()
        if (callEnvelope == null) {
            model.cleanupCall("Сервер не создал звонок")
            return
        }
        model.handleCallEvent(callEnvelope)
        // Cancels any earlier watchdog, so only one timer runs.
        model.callSetupWatchdog?.cancel()
        // Give up on a call that is still not established after 45 seconds.
        model.callSetupWatchdog = model.viewModelScope.launch {
            delay(45_000)
            val value = model._state.value.call
            // Stops if the call was replaced, is gone, or has left the setup phases.
            if (model.activeCallToken != token || value == null ||
                value.phase !in setOf("preparing", "ringing", "connecting")
            ) return@launch
            val callId = value.callId
            // With no server call id there is nothing to cancel remotely, so only local cleanup
            // runs.
            if (callId == null) {
                model.cleanupCall("Собеседник не ответил")
                return@launch
            }
            // runCatching ignores a failed cancel request, so local cleanup still happens.
            runCatching { model.api.finishCallHttp(callId, CallFinishRequest("cancel")) }
            model.cleanupCall("Собеседник не ответил")
        }
    } catch (e: Exception) {
        if (model.activeCallToken == token) model.cleanupCall(model.networkError(e))
    }
}
