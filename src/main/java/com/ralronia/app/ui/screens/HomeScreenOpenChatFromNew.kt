/*
 * Opens a chat picked from the new-message flow. It resets the community creation kind, closes the
 * new-message panel and switches to tab 1. It then hands the chat to onOpenChat and refreshes the
 * main surfaces.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.ChatDto

internal class HomeScreenOpenChatFromNew(
    private val onOpenChat: (ChatDto) -> Unit,
    private val onRefreshMainSurfaces: () -> Unit,
    private val communityCreateKind: MutableState<String?>,
    private val newMessageOpen: MutableState<Boolean>,
    private val selected: MutableIntState
) : (ChatDto) -> Unit {
    override fun invoke(chat: ChatDto) {
        setCommunityCreateKind(communityCreateKind, null)
        setNewMessageOpen(newMessageOpen, false)
        // Tab index 1 is also the tab HomeScreenProfileOpenChat selects before opening a chat.
        setSelectedTab(selected, 1)
        onOpenChat.invoke(chat)
        onRefreshMainSurfaces.invoke()
    }
}
