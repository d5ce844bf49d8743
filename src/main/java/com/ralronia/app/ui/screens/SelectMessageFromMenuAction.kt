/*
 * Same forwarding as SelectMessageAction: this message and the shared batch busy, selection and
 * request id states go to selectMessage unchanged.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto

private class SelectMessageFromMenuAction(
    private val message: MessageDto,
    private val batchBusy: MutableState<Boolean>,
    private val selectedIds: MutableState<Set<Long>>,
    private val batchRequestId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectMessage(batchBusy, selectedIds, batchRequestId, message)
    }
}
