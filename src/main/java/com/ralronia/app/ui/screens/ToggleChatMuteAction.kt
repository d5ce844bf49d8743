/*
 * A callback that closes the chat menu, then hands the preferences, chat, context and muted-state
 * holder unchanged to toggleChatMute, which does the actual toggling.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatListPrefs

internal class ToggleChatMuteAction(
    private val chatMenuOpen: MutableState<Boolean>,
    private val chatListPrefs: ChatListPrefs,
    private val chat: ChatDto,
    private val context: Context,
    private val chatMuted: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        chatMenuOpen.value = false
        toggleChatMute(chatListPrefs, chat, context, chatMuted)
    }
}
