/*
 * Draws the button that clears the selection by writing an empty id set. The button is disabled
 * while the batch busy flag is set, so the selection cannot be cleared during a running batch
 * action.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.ui.components.LynxIconButton

internal class ClearSelectionButton(
    private val selectedIdsState: MutableState<Set<Long>>,
    private val batchBusyState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        val enabled = !readBatchBusy(batchBusyState)
        LynxIconButton(
            onClick = { writeSelectedIds(selectedIdsState, emptySet()) },
            enabled = enabled,
            content = ComposableSingletonsChatScreenKt.lambda1AppRelease,
        )
    }
}
