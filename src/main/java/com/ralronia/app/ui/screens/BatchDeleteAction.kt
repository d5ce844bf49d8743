/*
 * Deletes the selected messages in one batch request, then writes the outcome into shared Compose
 * state. invoke sets the busy flag, launches in scope, builds an API client from a SessionStore
 * for the context and sends the ids with the everyone flag. On success the deleted ids are hidden,
 * reported through onBatchDeleted, the selection is cleared and the dialog closed; otherwise an
 * error text is set.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.MessageBatchRequest
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BatchDeleteAction(
    private val scope: CoroutineScope,
    private val batchBusy: MutableState<Boolean>,
    private val context: Context,
    private val onBatchDeleted: (Set<Long>) -> Unit,
    private val selectedIds: MutableState<Set<Long>>,
    private val everyone: MutableState<Boolean>,
    private val hiddenIds: MutableState<Set<Long>>,
    private val batchDeleteOpen: MutableState<Boolean>,
    private val transcriptionError: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // Set before launching, so the busy flag is already true when invoke returns.
        batchBusy.value = true
        scope.launch {
            try {
                // Read once so the same ids are sent even if the selection changes mid-request;
                // those that the answer names as deleted are hidden and reported.
                val ids = selectedIds.value
                val api: RalroNiaApi = ApiFactory.create(SessionStore(context))
                val request = MessageBatchRequest(ids.toList(), everyone.value)
                val response = api.deleteMessages(request)
                if (response.isSuccessful) {
                    // A null body or null message_ids counts every sent id as deleted; sending
                    // {1,2,3} with an answer of [1,3] hides only 1 and 3.
                    val deleted = response.body()?.message_ids?.toSet() ?: ids
                    // The union keeps earlier hidden ids and collapses duplicates.
                    hiddenIds.value = hiddenIds.value + deleted
                    onBatchDeleted(deleted)
                    // Selection and dialog are reset only on success, so after a failure the same
                    // selection stays for a retry.
                    selectedIds.value = emptySet()
                    batchDeleteOpen.value = false
                } else {
                    transcriptionError.value = errorText(response)
                }
            } catch (e: Exception) {
                // Any exception from building the client or from the call ends here with a fixed
                // message.
                transcriptionError.value = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435."
            } finally {
                // Runs on success, failure and exception alike.
                batchBusy.value = false
            }
        }
    }
}
