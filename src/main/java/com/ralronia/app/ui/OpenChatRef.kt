/*
 * A function object that hands the chosen ChatDto to the view model's openChat.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import com.ralronia.app.data.ChatDto

internal class OpenChatRef(private val viewModel: AppViewModel) : (ChatDto) -> Unit {
    override fun invoke(chat: ChatDto) {
        viewModel.openChat(chat)
    }
}
