/*
 * A function object that passes a message id and reaction string to the view model's
 * reactChatMessage.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ReactChatMessageRef(private val viewModel: AppViewModel) : (Long, String) -> Unit {
    override fun invoke(messageId: Long, reaction: String) {
        viewModel.reactChatMessage(messageId, reaction)
    }
}
