/*
 * Renders the open conversation by turning app UI state and a set of callbacks into one ChatScreen
 * call. invoke reads the current state on each recomposition, scopes saved UI state to the
 * signed-in user and chat, works out the voice-recording users and the message ids that have
 * unread mention or reaction notifications, and passes most callbacks through unchanged. Two
 * MutableState holders are shared with the caller: focusMessage is read for the highlight and
 * cleared once ChatScreen reports the highlight consumed, and communityManagement is set to this
 * chat when the community action fires.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.ralronia.app.AppUiState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.MessageDto
import java.io.File

/**
 * Holds no state of its own; the only values it writes are the two MutableState holders passed in.
 */
internal class HomeScreenChatContent(
    private val holder: SaveableStateHolder,
    private val state: AppUiState,
    private val active: ChatDto,
    private val onCloseChat: () -> Unit,
    private val onSendChatMessage: (String) -> Unit,
    private val onRetryChatMessage: (MessageDto) -> Unit,
    private val onChatTyping: (String) -> Unit,
    private val onVoiceRecording: (Boolean) -> Unit,
    private val onSendVoice: (File, Int) -> Unit,
    private val onSendVideo: (File, Int) -> Unit,
    private val onSendChatMedia: (List<Uri>, String) -> Unit,
    private val onSendChatReply: (String, Long) -> Unit,
    private val onEditChatMessage: (Long, String) -> Unit,
    private val onReactChatMessage: (Long, String) -> Unit,
    private val onDeleteChatMessage: (Long, Boolean) -> Unit,
    private val onSetDisappearing: (Int) -> Unit,
    private val onOpenProfile: (String) -> Unit,
    private val onLoadAroundMessage: (Long, (Boolean) -> Unit) -> Unit,
    private val onSendReplyWithExpiry: (String, Long, Int) -> Unit,
    private val onSendVoiceWithExpiry: (File, Int, Int) -> Unit,
    private val onSendVideoWithExpiry: (File, Int, Int) -> Unit,
    private val onManageChat: (Long, Boolean, (Boolean) -> Unit) -> Unit,
    private val onBatchDeleted: (Set<Long>) -> Unit,
    private val onRefreshChats: () -> Unit,
    private val onReadViewport: (List<Long>, Long?, (Boolean) -> Unit) -> Unit,
    private val focusMessage: MutableState<MessageDto?>,
    private val onStartCall: (ChatPeerDto, String) -> Unit,
    private val communityManagement: MutableState<ChatDto?>,
    private val onMessageFocusConsumed: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        val state = state
        val activeChat = active
        val me = state.me
        // Saved UI state is kept separately per signed-in user and conversation.
        val stableKey = "${me?.id}:${activeChat.id}"
        // A different user or chat gives a different key, so saveable state from one conversation
        // is not restored into another; with no signed-in user the key starts with "null:".
        holder.SaveableStateProvider(stableKey) {
            val messages = state.chatMessages
            val currentUserId = state.me?.id
            val socketConnected = state.realtimeConnected
            val typingUser = state.activeChatPeerTyping
            val voiceRecordingUser = state.activeChatPeerVoiceRecording
            // A chat with no entry in chatActivityUsers yields an empty list, and only the map's
            // values are passed on.
            val voiceRecordingUsers = state.chatActivityUsers[activeChat.id].orEmpty().values.toList()
            val mentionReactionNotifications = state.notifications.filter { n ->
                !n.read && n.target_chat_id == activeChat.id &&
                    n.type in setOf("chat_mention", "message_reaction")
            }
            // Notifications without a target_id are dropped and the set collapses duplicates, so
            // unread targets 5, 5 and null give {5}.
            val notificationMessageIds = mentionReactionNotifications.mapNotNull { it.target_id }.toSet()
            // onPickMedia sends the picked media with an empty caption and is remembered per
            // onSendChatMedia, so its identity holds across recompositions; onCall looks up the
            // counterpart only when a call starts. For the highlight, chatMessageFocus wins when
            // it belongs to this chat, and otherwise focusMessage is tried: a focus for chat 7
            // while chat 3 is open falls back to focusMessage, and gives null if that is not for
            // chat 3 either. onHighlightConsumed clears focusMessage before the caller's callback
            // runs.
            ChatScreen(
                chat = activeChat,
                messages = messages,
                currentUserId = currentUserId,
                socketConnected = socketConnected,
                typingUser = typingUser,
                voiceRecordingUser = voiceRecordingUser,
                onBack = onCloseChat,
                onSend = onSendChatMessage,
                onRetry = onRetryChatMessage,
                onTyping = onChatTyping,
                onVoiceRecording = onVoiceRecording,
                onVoiceRecorded = onSendVoice,
                onVideoRecorded = onSendVideo,
                onPickMedia = remember(onSendChatMedia) {
                    { uris: List<Uri> -> onSendChatMedia(uris, "") }
                },
                onSendMedia = onSendChatMedia,
                onSendReply = onSendChatReply,
                onEditMessage = onEditChatMessage,
                onReactMessage = onReactChatMessage,
                onDeleteMessage = onDeleteChatMessage,
                disappearingSeconds = state.disappearingSeconds,
                onSetDisappearing = onSetDisappearing,
                onCall = { mode ->
                    onStartCall(activeChat.counterpartForCall(), mode)
                },
                onOpenProfile = onOpenProfile,
                onCommunityAction = {
                    communityManagement.value = activeChat
                },
                // A focus request only applies when it belongs to the open chat.
                highlightMessageId = state.chatMessageFocus
                    ?.takeIf { it.chat_id == activeChat.id }?.id
                    ?: readFocusMessage(focusMessage)
                        ?.takeIf { it.chat_id == activeChat.id }?.id,
                onLoadAroundMessage = onLoadAroundMessage,
                onHighlightConsumed = {
                    writeFocusMessage(focusMessage, null)
                    onMessageFocusConsumed()
                },
                onSendWithExpiry = onSendReplyWithExpiry,
                onVoiceRecordedWithExpiry = onSendVoiceWithExpiry,
                onVideoRecordedWithExpiry = onSendVideoWithExpiry,
                onManageChat = onManageChat,
                allChats = state.chats,
                onChatsDeleted = onBatchDeleted,
                onRefreshChats = onRefreshChats,
                voiceRecordingUsers = voiceRecordingUsers,
                mentionReactionMessageIds = notificationMessageIds,
                onReadViewport = onReadViewport,
            )
        }
    }
}
