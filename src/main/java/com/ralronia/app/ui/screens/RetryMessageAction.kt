/*
 * Passes the captured message to the retry callback when invoked, adding no other logic.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

private class RetryMessageAction(
    private val onRetryMessage: (MessageDto) -> Unit,
    private val message: MessageDto,
) : () -> Unit {
    override fun invoke() {
        onRetryMessage(message)
    }
}
