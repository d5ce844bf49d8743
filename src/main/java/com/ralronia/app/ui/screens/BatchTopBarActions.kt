/*
 * Draws the top-bar actions for batch mode on selected messages: a spinner while busy, then
 * forward, share and delete buttons. All three buttons read the same busy flag, so they are
 * disabled together while a batch action runs. Forward and delete only set flags that open their
 * dialogs; share does its work here, in a coroutine on uiScope.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.MessageDto
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.shareSelectedMessages
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BatchTopBarActions(
    private val batchForwardOpenState: MutableState<Boolean>,
    private val batchDeleteOpenState: MutableState<Boolean>,
    private val batchBusyState: MutableState<Boolean>,
    private val uiScope: CoroutineScope,
    private val context: Context,
    private val selectedMessages: List<MessageDto>,
    private val transcriptionErrorState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        if (readBatchBusy(batchBusyState)) {
            CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
        }
        val enabledForward = !readBatchBusy(batchBusyState)
        LynxIconButton(
            onClick = { writeBatchForwardOpen(batchForwardOpenState, true) },
            enabled = enabledForward,
            content = ComposableSingletonsChatScreenKt.lambda2AppRelease,
        )
        val enabledShare = !readBatchBusy(batchBusyState)
        // Busy is set before the coroutine launches, so every button disables on the next
        // recomposition even if sharing starts later.
        LynxIconButton(
            onClick = {
                writeBatchBusy(batchBusyState, true)
                uiScope.launch {
                    try {
                        shareSelectedMessages(context, selectedMessages)
                    } catch (_: Exception) {
                        // Any exception while preparing the share is reported as this fixed
                        // message through the transcription error state.
                        writeTranscriptionError(transcriptionErrorState, "Не удалось подготовить файлы для отправки")
                    } finally {
                        // Runs on success and on failure alike, so the buttons are re-enabled
                        // after every share attempt.
                        writeBatchBusy(batchBusyState, false)
                    }
                }
            },
            enabled = enabledShare,
            content = ComposableSingletonsChatScreenKt.lambda3AppRelease,
        )
        val enabledDelete = !readBatchBusy(batchBusyState)
        LynxIconButton(
            onClick = { writeBatchDeleteOpen(batchDeleteOpenState, true) },
            enabled = enabledDelete,
            content = ComposableSingletonsChatScreenKt.lambda4AppRelease,
        )
    }
}
