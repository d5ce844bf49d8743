/*
 * Toggles the subscription of whichever channel is active when invoked; with no active channel it
 * does nothing.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.AppUiState

internal class HomeScreenToggleChannel(
    private val state: AppUiState,
    private val onToggleChannelSubscription: (Long) -> Unit,
) : () -> Unit {
    override fun invoke() {
        state.activeChannel?.let { channel ->
            onToggleChannelSubscription(channel.id)
        }
    }
}
