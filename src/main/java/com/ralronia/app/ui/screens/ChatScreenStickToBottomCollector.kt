package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto
import kotlinx.coroutines.flow.FlowCollector

private class ChatScreenStickToBottomCollector(
    private val messages: List<MessageDto>,
    private val listState: LazyListState,
    private val stickToBottomDelegate: MutableState<Boolean>
) : FlowCollector<Pair<Any?, Boolean>> {
    // Sticks to the bottom while the newest message is the last visible item,
    // and lets go once the user scrolls away from it.
    override suspend fun emit(value: Pair<Any?, Boolean>) {
        val (newestKey, canScrollForward) = value
        // While the newest message is the last one visible, stick only if the list cannot scroll
        // forward.
        if (messages.lastOrNull()?.id == newestKey) {
            stickToBottomDelegate.value = !canScrollForward
        } else if (canScrollForward && listState.isScrollInProgress) {
            // Otherwise let go only during an active scroll, so other layout changes keep the
            // current value.
            stickToBottomDelegate.value = false
        }
    }
}
