/*
 * Posts text to the active channel by passing its id and the text to the callback, and does
 * nothing when no channel is active.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.AppUiState

internal class ChannelPostSender(
    private val state: AppUiState,
    private val onCreateChannelPost: (Long, String) -> Unit,
) : (String) -> Unit {
    override fun invoke(text: String) {
        state.activeChannel?.let { onCreateChannelPost(it.id, text) }
    }
}
