/*
 * Deletes a chat for the current user or only clears its history, then reports the outcome through
 * onResult.
 */
package com.ralronia.app

import com.ralronia.app.data.errorText
import java.util.concurrent.CancellationException

suspend fun manageChatForMe(
    deleteChat: Boolean,
    model: AppViewModel,
    chatId: Long,
    originatingUserId: Long,
    onResult: (Boolean) -> Unit,
    key: Pair<Long, Long>
) {
    try {
        val response = if (deleteChat) model.api.removeChatForMe(chatId) else model.api.clearChatHistory(chatId)
        // The account may have changed while the request was running.
        if (model.state.value.me?.id != originatingUserId) return
        val body = response.body()
        // Success needs a successful response whose body is ok, names this chat and has
        // history_cleared set; otherwise a server error or confirmation failure is shown.
        if (!response.isSuccessful || body?.ok != true ||
            body.chat_id != chatId || !body.history_cleared
        ) {
            model.setMessage(
                if (!response.isSuccessful) errorText(response) else "Не удалось подтвердить очистку чата"
            )
            onResult(false)
            return
        }
        model.applyChatRemoval(body)
        model.loadChats()
        onResult(true)
    } catch (error: CancellationException) {
        onResult(false)
        throw error
    } catch (error: Exception) {
        // Errors are shown only if the same account is still signed in.
        if (model.state.value.me?.id == originatingUserId) {
            model.setMessage(model.networkError(error))
            onResult(false)
        }
    } finally {
        // Runs on every exit, including the early return, so the chat's key is always released.
        model.chatRemovalInProgress.remove(key)
    }
}
