/*
 * Each function takes a Compose state holder and either overwrites its value or returns it.
 * Callers pass the holder itself, not its current value, so the write lands at the moment the
 * callback runs. Because these are snapshot state changes, any composable that reads the holder
 * recomposes after the write.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MessageDto

// Reads and writes of HomeScreen's own state holders, as its callback fragments call them.

internal fun setSelectedTab(selected: MutableIntState, tab: Int) {
    selected.intValue = tab
}

internal fun setNewMessageOpen(newMessageOpen: MutableState<Boolean>, open: Boolean) {
    newMessageOpen.value = open
}

internal fun writeSettingsOpen(settingsOpen: MutableState<Boolean>, open: Boolean) {
    settingsOpen.value = open
}

internal fun setCommunityCreateKind(communityCreateKind: MutableState<String?>, kind: String?) {
    communityCreateKind.value = kind
}

internal fun setCommunityManagement(communityManagement: MutableState<ChatDto?>, chat: ChatDto?) {
    communityManagement.value = chat
}

internal fun setNotificationError(notificationError: MutableState<String?>, error: String?) {
    notificationError.value = error
}

/**
 * Returns the holder's current value. A read made during composition subscribes that composable to
 * later writes.
 */
internal fun readFocusMessage(focusMessage: MutableState<MessageDto?>): MessageDto? = focusMessage.value

internal fun setFocusMessage(focusMessage: MutableState<MessageDto?>, message: MessageDto?) {
    focusMessage.value = message
}

/**
 * Delegates straight to setFocusMessage, so the two names make the same write and either can be
 * called.
 */
internal fun writeFocusMessage(focusMessage: MutableState<MessageDto?>, message: MessageDto?) = setFocusMessage(focusMessage, message)

internal fun writeMiniHidden(miniHidden: MutableState<Boolean>, hidden: Boolean) {
    miniHidden.value = hidden
}

internal fun writeCallMinimized(callMinimized: MutableState<Boolean>, minimized: Boolean) {
    callMinimized.value = minimized
}
