/*
 * Pairs the key of the last visible list item, or null when no item is laid out, with whether the
 * list can still scroll forward.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

private class ChatScreenLastVisibleKey(
    private val listState: LazyListState
) : () -> Pair<Any?, Boolean> {
    override fun invoke(): Pair<Any?, Boolean> {
        val info = listState.layoutInfo.visibleItemsInfo.lastOrNull()
        return info?.key to listState.canScrollForward
    }
}
