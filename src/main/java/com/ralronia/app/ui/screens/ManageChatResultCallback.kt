package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatListPrefs

private class ManageChatResultCallback(
    private val target: ChatDto,
    private val prefs: ChatListPrefs,
    private val removalTarget: MutableState<ChatDto?>,
    private val removing: MutableState<Boolean>,
    private val hiddenChats: MutableState<Set<Long>>,
    private val manualUnread: MutableState<Set<Long>>,
    private val removalFailed: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        // Ответ учитывается, только если подтверждение всё ещё открыто для этого же чата:
        // пока запрос шёл, его могли закрыть или открыть для другого чата.
        val current = removalTarget.value
        if (current?.id != target.id) return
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
