/*
 * Fills a lazy column for the peer media view: first one header item built from the date filter
 * and calendar states, then one item for each entry in dates, all sharing those same two states.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class ChatPeerMediaContent(
    private val dates: List<String>,
    private val dateFilterDelegate: MutableState<String?>,
    private val calendarOpenDelegate: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(content = ChatPeerMediaFilterHeader(dateFilterDelegate, calendarOpenDelegate))

        lazyColumn.items(dates.size, itemContent = ChatPeerMediaDateItems(dates, dateFilterDelegate, calendarOpenDelegate))
    }
}
