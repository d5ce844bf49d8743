/*
 * Edit handler that ignores the message id and text and does nothing.
 */
package com.ralronia.app.ui.screens

private object NoOpEditHandler : (Long, String) -> Unit {
    override fun invoke(messageId: Long, text: String) {
    }
}
