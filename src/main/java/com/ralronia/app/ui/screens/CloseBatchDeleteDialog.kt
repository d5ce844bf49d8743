/*
 * Callback that closes the batch delete dialog by setting its open flag to false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class CloseBatchDeleteDialog(
    private val batchDeleteOpen: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        batchDeleteOpen.value = false
    }
}
