/*
 * Posts an ICE restart offer as a webrtc.restart signal for a fixed call, launching the request in
 * the view model's scope so the invoking caller never waits for it.
 */
package com.ralronia.app

import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.CallSignalRequest
import kotlinx.coroutines.launch

internal class RestartCallIceCallback(
    private val model: AppViewModel,
    private val callId: Long
) : (String) -> Unit {
    override fun invoke(offer: String) {
        model.viewModelScope.launch {
            // Failures are ignored; the restart offer is sent best-effort.
            runCatching {
                model.api.sendCallSignalHttp(callId, CallSignalRequest("webrtc.restart", offer))
            }
        }
    }
}
