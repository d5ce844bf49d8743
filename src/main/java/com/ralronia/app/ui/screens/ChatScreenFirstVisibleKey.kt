/*
 * Takes a snapshot of the list's first visible item index and whether a scroll is running,
 * returned as one pair.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

private class ChatScreenFirstVisibleKey(
    private val listState: LazyListState
) : () -> Pair<Int, Boolean> {
    override fun invoke(): Pair<Int, Boolean> =
        listState.firstVisibleItemIndex to listState.isScrollInProgress
}
