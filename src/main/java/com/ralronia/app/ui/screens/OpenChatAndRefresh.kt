/*
 * Opens a chat picked in discover by closing discover, opening the chat, and then asking for the
 * chat list to refresh.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.ChatDto

internal class OpenChatAndRefresh(
  private val onOpenChat: (ChatDto) -> Unit,
  private val onRefreshChats: () -> Unit,
  private val discoverOpen: MutableState<Boolean>,
) : (ChatDto) -> Unit {
  override fun invoke(chat: ChatDto) {
    discoverOpen.value = false
    onOpenChat(chat)
    onRefreshChats()
  }
}
