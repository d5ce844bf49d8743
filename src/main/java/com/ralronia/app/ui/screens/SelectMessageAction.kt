/*
 * Zero-argument wrapper that forwards this message, the batch busy flag, the selected id set and
 * the batch request id to selectMessage.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto

private class SelectMessageAction(
    private val message: MessageDto,
    private val batchBusy: MutableState<Boolean>,
    private val selectedIds: MutableState<Set<Long>>,
    private val batchRequestId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectMessage(batchBusy, selectedIds, batchRequestId, message)
    }
}
