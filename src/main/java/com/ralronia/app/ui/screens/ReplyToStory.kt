/*
 * Replies to a story in two calls: it opens a direct chat with the named user, then posts a
 * story_reply message linked to the story id. Failures go to onError instead of being thrown.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatMessageSendRequest
import com.ralronia.app.data.RalroNiaApi

import java.util.UUID

suspend fun replyToStory(
    api: RalroNiaApi,
    name: String,
    text: String,
    storyId: Long,
    onError: (String) -> Unit,
) {
    try {
        val chat = api.openDirectChat(name).body()
        val chatId = chat?.id
        // If the response has no body or no chat id, it stops before sending and reports this as a
        // send failure.
        if (chatId == null) {
            onError("Не удалось отправить ответ")
            return
        }
        val req = ChatMessageSendRequest(
            text = text,
            kind = "story_reply",
            client_id = UUID.randomUUID().toString(),
            story_id = storyId,
        )
        if (!api.sendChatMessage(chatId, req).isSuccessful) {
            onError("Не удалось отправить ответ")
        }
    } catch (_: Exception) {
        // Any exception from either call is reported as a lost connection.
        onError("Нет соединения с сервером")
    }
}
