/*
 * Handles a chat info click by calling onManageCommunity for community chats or setting
 * chatInfoOpen to true for any other chat, with no recording check.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto

internal class ChatInfoClick(
  private val chat: ChatDto,
  private val onManageCommunity: () -> Unit,
  private val chatInfoOpen: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
        if (chat.isCommunity) {
            onManageCommunity()
        } else {
            chatInfoOpen.value = true
        }
    }
}
