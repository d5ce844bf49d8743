/*
 * Implements a one-argument function type that passes each ChatDto to the view model's
 * applyCommunityChat.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import com.ralronia.app.data.ChatDto

internal class ApplyCommunityChatRef(private val viewModel: AppViewModel) : (ChatDto) -> Unit {
    override fun invoke(message: ChatDto) {
        viewModel.applyCommunityChat(message)
    }
}
