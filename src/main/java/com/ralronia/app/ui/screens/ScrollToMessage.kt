/*
 * Suspend callback that animates the list to the position of message m within messages, matched by
 * id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import com.ralronia.app.data.MessageDto
import kotlinx.coroutines.CoroutineScope

private class ScrollToMessage(
    private val messages: List<MessageDto>,
    private val listState: LazyListState,
    private val m: MessageDto,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val index = messages.indexOfFirst { it.id == m.id }
        // indexOfFirst gives -1 when m is absent, so nothing scrolls; with ids [5,7,9] and m.id 7
        // the list scrolls to index 1.
        if (index >= 0) {
            listState.animateScrollToItem(index)
        }
    }
}
