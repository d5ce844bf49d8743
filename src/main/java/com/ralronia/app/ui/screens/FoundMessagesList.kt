/*
 * Fills a lazy list with search results, one tappable text row per message; a tap closes the
 * search chat, sets that message as the jump target and clears the history request.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.MessageDto

private class FoundMessagesList(
    private val found: List<MessageDto>,
    private val searchChatOpen: MutableState<Boolean>,
    private val jumpTargetId: MutableState<Long?>,
    private val historyRequestedFor: MutableState<Long?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        with(receiver = lazyColumn) {
            // Rows are keyed by message id, so ids in found must be unique, since Compose rejects
            // duplicate keys.
            items(
                count = found.size,
                key = { found[it].id },
            ) {
                val dto = found[it]
                Text(
                    text = dto.text.ifBlank { "Медиа" },
                    modifier = Modifier.fillMaxWidth().clickable {
                        searchChatOpen.value = false
                        jumpTargetId.value = dto.id
                        historyRequestedFor.value = null
                    }.padding(vertical = 12.dp),
                    maxLines = 3,
                )
            }
        }
    }
}
