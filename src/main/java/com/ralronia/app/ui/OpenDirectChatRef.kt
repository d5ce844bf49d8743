/*
 * A function object that passes a user id string to the view model's openDirectChat.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class OpenDirectChatRef(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(userId: String) {
        viewModel.openDirectChat(userId)
    }
}
