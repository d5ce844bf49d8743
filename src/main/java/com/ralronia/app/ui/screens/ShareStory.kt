/*
 * Shares a story into an existing chat as a story_share message with no text. Unsuccessful
 * responses and exceptions are reported through onError.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatMessageSendRequest
import com.ralronia.app.data.RalroNiaApi

import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

suspend fun shareStory(
    api: RalroNiaApi,
    chatId: Long,
    storyId: Long,
    onError: (String) -> Unit,
) {
    try {
        val req = ChatMessageSendRequest(
            kind = "story_share",
            client_id = UUID.randomUUID().toString(),
            story_id = storyId,
        )
        if (!api.sendChatMessage(chatId, req).isSuccessful) {
            onError("Не удалось отправить историю")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        onError("Нет соединения с сервером")
    }
}
