/*
 * Refreshes the feed with the feedScope read from the held state at each call.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.AppUiState

class RefreshFeedAction(
    private val onRefreshFeed: (String) -> Unit,
    private val state: AppUiState
) : () -> Unit {
    override fun invoke() {
        onRefreshFeed(state.feedScope)
    }
}
