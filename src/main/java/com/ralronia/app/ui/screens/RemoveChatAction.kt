package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatListPrefs

internal class RemoveChatAction(
    private val onManageChat: (chatId: Long, remove: Boolean, callback: (Boolean) -> Unit) -> Unit,
    private val target: ChatDto,
    private val removing: MutableState<Boolean>,
    private val removalFailed: MutableState<Boolean>,
    private val removeFromList: MutableState<Boolean>,
    private val prefs: ChatListPrefs,
    private val removalTarget: MutableState<ChatDto?>,
    private val hiddenChats: MutableState<Set<Long>>,
    private val manualUnread: MutableState<Set<Long>>
) : Function0<Unit> {
    override fun invoke() {
        removing.value = true
        removalFailed.value = false
        onManageChat(target.id, removeFromList.value) callback@{ success ->
            // Ответ учитывается, только если подтверждение всё ещё открыто для этого же чата:
            // пока запрос шёл, его могли закрыть или открыть для другого чата.
            val current = removalTarget.value
            if (current?.id != target.id) return@callback
            removing.value = false
            if (success) {
                hiddenChats.value = hiddenChats.value - target.id
                prefs.hiddenChats = hiddenChats.value
                manualUnread.value = manualUnread.value - target.id
                prefs.manualUnread = manualUnread.value
                removalTarget.value = null
            } else {
                removalFailed.value = true
            }
        }
    }
}
