/*
 * Chat click handler that ignores the chat and returns Unit.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatDto

private object DiscoverChatClick : (ChatDto) -> Unit {
    override fun invoke(chat: ChatDto) = Unit
}
