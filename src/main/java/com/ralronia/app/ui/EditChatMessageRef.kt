/*
 * A function object that passes a message id and new text to the view model's editChatMessage.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class EditChatMessageRef(private val viewModel: AppViewModel) : (Long, String) -> Unit {
    override fun invoke(messageId: Long, text: String) {
        viewModel.editChatMessage(messageId, text)
    }
}
