/*
 * A no-argument callback that closes the chat menu, then sends community chats to
 * onManageCommunity and opens the chat-info view for every other chat.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto

internal class ManageChatAction(
    private val chat: ChatDto,
    private val onManageCommunity: () -> Unit,
    private val chatMenuOpen: MutableState<Boolean>,
    private val chatInfoOpen: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        chatMenuOpen.value = false
        if (chat.isCommunity) onManageCommunity() else chatInfoOpen.value = true
    }
}
