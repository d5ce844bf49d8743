/*
 * Reads pairs of first visible index and scrolling state, and near the top of the list asks for
 * the page around the oldest stored message, recording that id so the request is not repeated.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.isStored
import kotlinx.coroutines.flow.FlowCollector

internal class ChatScreenOlderPageCollector(
    private val messages: List<MessageDto>,
    private val onLoadAroundMessage: (Long, (Boolean) -> Unit) -> Unit,
    private val olderPageRequestedForDelegate: MutableState<Long?>
) : FlowCollector<Pair<Int, Boolean>> {
    // Requests the page around the oldest stored message once, when scrolling near the top.
    override suspend fun emit(value: Pair<Int, Boolean>) {
        val (firstVisible, isScrolling) = value
        val oldestLoaded = messages.firstOrNull(MessageDto::isStored)?.id
        // For example, firstVisible 2 while scrolling with oldest stored id 40 and no record of 40
        // starts one load; later emissions with 40 recorded do nothing.
        if (isScrolling && firstVisible < 3 && oldestLoaded != null &&
            olderPageRequestedForDelegate.value != oldestLoaded
        ) {
            olderPageRequestedForDelegate.value = oldestLoaded
            onLoadAroundMessage(oldestLoaded, ChatScreenClearOlderPageRequest(olderPageRequestedForDelegate))
        }
    }
}
