package com.ralronia.app

import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.CallKeyExchange
import com.ralronia.app.data.CallUiState
import com.ralronia.app.data.ChatPeerDto
import kotlinx.coroutines.launch

/**
 * Runs when the offer string is ready; the captured token lets a late offer be matched against
 * whichever call is now current.
 */
internal class BeginOutgoingCallOfferHandler(
    private val model: AppViewModel,
    private val token: String,
    private val peer: ChatPeerDto,
    private val call: CallUiState,
    private val exchange: CallKeyExchange,
) : (String) -> Unit {
    override fun invoke(offer: String) {
        // Ignore offers that arrive after the call was replaced or ended
        if (model.activeCallToken == token && model._state.value.call != null) {
            // Launched in viewModelScope because the callback itself is not suspending.
            model.viewModelScope.launch {
                startOutgoingCall(model, peer, call, exchange, offer, token)
            }
        }
    }
}
