/*
 * Shows the number of selected message ids as text.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ralronia.app.data.MessageDto

internal class SelectionCountText(
    private val selectedIdsState: MutableState<Set<Long>>,
    private val batchBusyState: MutableState<Boolean>,
    private val selectedMessages: List<MessageDto>,
    private val actionMessageState: MutableState<MessageDto?>,
) {
    @Composable
    operator fun invoke() {
        // Tapping works only when exactly one id is selected and no batch action is busy. It then
        // stores the first of selectedMessages as the action message, or null if that list is
        // empty. For example, with 3 selected ids the text reads 3 and is not clickable.
        Text(
            readSelectedIds(selectedIdsState).size.toString(),
            Modifier.clickable(
                enabled = readSelectedIds(selectedIdsState).size == 1 && !readBatchBusy(batchBusyState),
                onClick = { writeActionMessage(actionMessageState, selectedMessages.firstOrNull()) },
            ),
        )
    }
}
