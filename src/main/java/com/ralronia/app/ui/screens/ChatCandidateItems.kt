/*
 * Renders each chat candidate as a clickable row in a lazy list and, on tap, forwards the selected
 * messages to that chat with a network call. The class is itself a function of LazyListScope, so a
 * caller can pass an instance where list content is expected. Shared MutableState values carry the
 * busy flag, selection, dialog visibility and error text between these rows and the caller's
 * screen. A tap sets the busy flag, which disables every row until the request finishes.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ForwardMessagesRequest
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.errorText
import com.ralronia.app.ui.components.AvatarView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChatCandidateItems(
    private val candidates: List<ChatDto>,
    private val batchBusy: MutableState<Boolean>,
    private val uiScope: CoroutineScope,
    private val context: Context,
    private val selectedMessages: List<MessageDto>,
    private val onBatchForwarded: () -> Unit,
    private val batchRequestId: MutableState<String>,
    private val selectedIds: MutableState<Set<Long>>,
    private val batchForwardOpen: MutableState<Boolean>,
    private val transcriptionError: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Rows are keyed by chat id so Compose keeps each row matched to its chat when the list
        // changes; duplicate ids make the lazy list throw.
        scope.items(candidates.size, key = { candidates[it].id }) { index ->
            val dto = candidates[index]
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(enabled = !batchBusy.value) {
                        // Set synchronously, before the coroutine starts, so rows are disabled
                        // from the next recomposition onward.
                        batchBusy.value = true
                        uiScope.launch {
                            try {
                                // A new API client is built on each tap from the current session
                                // store.
                                val api = ApiFactory.create(SessionStore(context))
                                // Sends every selected message id, the target chat id and the
                                // caller-held request id; nothing here changes that id, so a retry
                                // after a failure reuses it.
                                val resp = api.forwardMessages(
                                    ForwardMessagesRequest(
                                        selectedMessages.map { it.id },
                                        dto.id,
                                        batchRequestId.value,
                                    ),
                                )
                                // On success the selection is cleared, the forward dialog closed
                                // and the caller notified; on an HTTP error the server's error
                                // text is shown.
                                if (resp.isSuccessful) {
                                    selectedIds.value = emptySet()
                                    batchForwardOpen.value = false
                                    onBatchForwarded()
                                } else {
                                    transcriptionError.value = errorText(resp)
                                }
                            } catch (_: Exception) {
                                // Any thrown exception, such as a network failure, shows this
                                // fixed retry message instead.
                                transcriptionError.value = "Не удалось переслать. Можно повторить попытку."
                            } finally {
                                // Runs after success, error or exception alike, re-enabling the
                                // rows.
                                batchBusy.value = false
                            }
                        }
                    }
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank title falls back to the peer's display name, or to an empty string when
                // there is no peer.
                AvatarView(
                    dto.title.ifBlank { dto.peer?.display_name.orEmpty() },
                    dto.peer?.avatar_url,
                    38.dp,
                )
                Text(
                    dto.title.ifBlank { dto.peer?.display_name.orEmpty() },
                    Modifier.padding(start = 10.dp),
                    maxLines = 2,
                )
            }
        }
    }
}
