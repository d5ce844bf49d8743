package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatListPrefs
import com.ralronia.app.data.MessageDto
import com.ralronia.app.ui.icons.LynxIcons
import java.io.File

// Reads and writes of ChatScreen's own state holders, and the icons of its top bars, as its
// fragments call them.

/** A voice or round-video recording, its review or its deletion holds the rest of the chat still. */
internal fun recordingBlocked(
    recording: MutableState<Boolean>,
    videoRecorderOpen: MutableState<Boolean>,
    voiceReview: MutableState<Pair<File, Int>?>,
    deletingVoice: MutableState<Boolean>,
): Boolean = recording.value || videoRecorderOpen.value || voiceReview.value != null || deletingVoice.value

internal fun isChatMenuOpen(chatMenuOpen: MutableState<Boolean>): Boolean = chatMenuOpen.value

internal fun setChatMenuOpen(chatMenuOpen: MutableState<Boolean>, open: Boolean) {
    chatMenuOpen.value = open
}

/** true asks to delete the chat, false to clear its history, null asks nothing. */
internal fun setOwnRemoval(ownRemoval: MutableState<Boolean?>, deleteChat: Boolean?) {
    ownRemoval.value = deleteChat
}

internal fun isChatMuted(chatMuted: MutableState<Boolean>): Boolean = chatMuted.value

/** Mutes or unmutes the chat in the chat list's local settings. */
internal fun toggleChatMute(prefs: ChatListPrefs, chat: ChatDto, context: Context, chatMuted: MutableState<Boolean>) {
    val muted = prefs.muted()
    val mute = chat.id !in muted
    prefs.setMuted(if (mute) muted + chat.id else muted - chat.id)
    chatMuted.value = mute
}

internal fun readBatchBusy(batchBusy: MutableState<Boolean>): Boolean = batchBusy.value

internal fun writeBatchBusy(batchBusy: MutableState<Boolean>, busy: Boolean) {
    batchBusy.value = busy
}

internal fun writeBatchForwardOpen(batchForwardOpen: MutableState<Boolean>, open: Boolean) {
    batchForwardOpen.value = open
}

internal fun writeBatchDeleteOpen(batchDeleteOpen: MutableState<Boolean>, open: Boolean) {
    batchDeleteOpen.value = open
}

internal fun readSelectedIds(selectedIds: MutableState<Set<Long>>): Set<Long> = selectedIds.value

internal fun writeSelectedIds(selectedIds: MutableState<Set<Long>>, ids: Set<Long>) {
    selectedIds.value = ids
}

internal fun writeActionMessage(actionMessage: MutableState<MessageDto?>, message: MessageDto?) {
    actionMessage.value = message
}

internal fun writeTranscriptionError(transcriptionError: MutableState<String?>, error: String?) {
    transcriptionError.value = error
}

internal val callIconContent: @Composable () -> Unit = { Icon(LynxIcons.Outlined.phone, contentDescription = "Аудиозвонок") }
internal val videoCallIconContent: @Composable () -> Unit = { Icon(LynxIcons.Default.videocam, contentDescription = "Видеозвонок") }
internal val menuIconContent: @Composable () -> Unit = { Icon(LynxIcons.Default.MoreVert, contentDescription = "Меню чата") }

/** The icons of the selection bar: clear the selection, forward, share, delete. */
internal object ComposableSingletonsChatScreenKt {
    val lambda1AppRelease: @Composable () -> Unit = { Icon(LynxIcons.Default.close, contentDescription = "Отменить выбор") }
    val lambda2AppRelease: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Forward, contentDescription = "Переслать") }
    val lambda3AppRelease: @Composable () -> Unit = { Icon(LynxIcons.Default.share, contentDescription = "Поделиться") }
    val lambda4AppRelease: @Composable () -> Unit = { Icon(LynxIcons.Default.deleteOutline, contentDescription = "Удалить") }
}
