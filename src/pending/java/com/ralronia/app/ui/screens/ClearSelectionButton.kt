package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.ui.components.LynxIconButton

private class ClearSelectionButton(
    private val selectedIdsState: MutableState<Set<Long>>,
    private val batchBusyState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val enabled = !readBatchBusy(batchBusyState)
        LynxIconButton(
            onClick = { writeSelectedIds(selectedIdsState, emptySet()) },
            enabled = enabled,
            content = ComposableSingletonsChatScreenKt.lambda1AppRelease,
        )
    }
}
