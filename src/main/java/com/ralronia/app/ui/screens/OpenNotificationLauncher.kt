/*
 * Turns a tapped notification into an open chat focused on one message, doing the lookup in a
 * coroutine on the given scope. The notice id is sent to the API's notification target call, and
 * the returned chat id is matched only against chats already held in the UI state. On a match, it
 * opens that chat; otherwise it writes error text.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.AppUiState
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenNotificationLauncher(
    private val miniScope: CoroutineScope,
    private val context: Context,
    private val state: AppUiState,
    private val onOpenChat: (ChatDto) -> Unit,
    private val onLoadNotifications: (Boolean) -> Unit,
    private val focusMessageDelegate: MutableState<MessageDto?>,
    private val notificationErrorDelegate: MutableState<String?>
) : (NotificationDto) -> Unit {
    override fun invoke(notice: NotificationDto) {
        miniScope.launch {
            try {
                val api = ApiFactory.create(SessionStore(context))
                // A null body or missing fields leave chatId or messageId null, which falls
                // through to the unavailable-message branch.
                val target = api.notificationTarget(notice.id).body()
                val chatId = target?.chat_id
                val messageId = target?.message_id
                val chat = state.chats.firstOrNull { it.id == chatId }
                if (chat != null && messageId != null) {
                    // Focus is written before onOpenChat, so it is already set when the chat
                    // opens.
                    focusMessageDelegate.value = MessageDto(messageId, chat.id, 0)
                    onOpenChat(chat)
                    onLoadNotifications(false)
                } else {
                    notificationErrorDelegate.value = "Сообщение больше недоступно"
                }
            } catch (e: Exception) {
                notificationErrorDelegate.value = "Не удалось открыть реакцию. Проверьте соединение."
            }
        }
    }
}
