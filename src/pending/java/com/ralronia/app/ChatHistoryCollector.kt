package com.ralronia.app

import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MessageDto
import kotlinx.coroutines.flow.FlowCollector

internal class ChatHistoryCollector(private val model: AppViewModel, private val chat: ChatDto) : FlowCollector<List<MessageDto>> {
    override suspend fun emit(value: List<MessageDto>) {
        // Results for a chat that is no longer active are dropped, so another chat's messages
        // never replace the open history.
        if (model._state.value.activeChat?.id == chat.id) {
            model._state.value = model._state.value.copy(
                chatMessages = model.mergeChatHistory(chat.id, value, true)
            )
        }
    }
}
