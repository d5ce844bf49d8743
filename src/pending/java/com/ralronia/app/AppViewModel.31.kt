/*
 * Holds the chat UI state in one state flow and turns user actions on messages into API calls.
 * Each action launches a coroutine in viewModelScope, checks the HTTP response, then replaces
 * _state with a copy whose affected lists are rewritten. Refused responses are shown through
 * setMessage(errorText), and exceptions through setMessage(networkError). Voice sending first
 * inserts a local optimistic message, recorded in pendingOptimistic by client id, before the
 * upload starts.
 */
package com.ralronia.app

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.DisappearingMessagesRequest
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.MessageReactionRequest
import com.ralronia.app.data.errorText
import com.ralronia.app.data.reconcileTimeline
import com.ralronia.app.data.securePendingId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Must be assigned before any action runs; an unset api throws inside the try blocks, and the
     * exception is reported as a network error.
     */
    lateinit var api: RalroNiaApi

    // Client message id -> id of the optimistic message shown until the server confirms it
    private val pendingOptimistic = mutableMapOf<String, Long>()

    // Source of negative ids for optimistic messages in community chats
    private val tempIds = AtomicLong(-1L)

    /**
     * Incremented on batch deletion, on each voice send and on each failed voice upload.
     */
    private var chatUpdateVersion = 0L

    /**
     * Each update replaces the whole AppUiState with a copy rather than mutating lists in place.
     */
    private val _state = MutableStateFlow(AppUiState())

    fun reactChatMessage(messageId: Long, emoji: String) {
        viewModelScope.launch {
            try {
                val response = api.reactMessage(messageId, MessageReactionRequest(emoji))
                if (!response.isSuccessful) {
                    setMessage(errorText(response))
                    return@launch
                }
                // The returned message replaces every entry with the same id, in the thread, in
                // chat previews and in activeChat, so all three show the new reactions; a null
                // body leaves the state unchanged.
                response.body()?.let { updated ->
                    _state.value = _state.value.copy(
                        chatMessages = _state.value.chatMessages.map { if (it.id == updated.id) updated else it },
                        chats = _state.value.chats.map {
                            if (it.last_message?.id == updated.id) it.copy(last_message = updated) else it
                        },
                        activeChat = _state.value.activeChat?.let {
                            if (it.last_message?.id == updated.id) it.copy(last_message = updated) else it
                        }
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun deleteChatMessage(messageId: Long, forEveryone: Boolean) {
        viewModelScope.launch {
            try {
                val response = api.deleteMessage(messageId, forEveryone)
                if (!response.isSuccessful) {
                    setMessage(errorText(response))
                    return@launch
                }
                // Only the open thread is filtered, whatever forEveryone is; chat previews
                // pointing at this message are not touched here.
                _state.value = _state.value.copy(
                    chatMessages = _state.value.chatMessages.filter { it.id != messageId }
                )
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Drops every message whose id is in ids and nulls any chat preview that pointed at one of
     * them before calling loadChats; an empty set changes no messages but still bumps the version
     * and calls loadChats.
     */
    fun applyDeletedMessageBatch(ids: Set<Long>) {
        chatUpdateVersion++
        _state.value = _state.value.copy(
            chatMessages = _state.value.chatMessages.filterNot { it.id in ids },
            chats = _state.value.chats.map { chat ->
                if (chat.last_message?.id in ids) chat.copy(last_message = null) else chat
            },
        )
        loadChats()
    }

    fun setDisappearingMessages(seconds: Int) {
        // The chat is captured before the request so the call targets the chat that was open when
        // the user chose the timer.
        val chat = _state.value.activeChat ?: return
        viewModelScope.launch {
            try {
                val response = api.setDisappearing(chat.id, DisappearingMessagesRequest(seconds))
                if (!response.isSuccessful) {
                    setMessage(errorText(response))
                    return@launch
                }
                // The result is applied only if the same chat is still open, so a late response
                // cannot set the timer shown for another chat; a null body becomes 0.
                if (_state.value.activeChat?.id == chat.id) {
                    _state.value = _state.value.copy(
                        disappearingSeconds = response.body()?.seconds ?: 0
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun sendVoiceMessage(
        file: File,
        durationMs: Int,
        expiresInSeconds: Int? = null,
        retryClientId: String? = null,
    ) {
        val chat = _state.value.activeChat ?: return
        val me = _state.value.me ?: return
        // Null means no timer; otherwise 0 to 604800 seconds (7 × 86400) is accepted.
        if (expiresInSeconds != null && expiresInSeconds !in 0..604800) {
            setMessage("Некорректный таймер сообщения")
            return
        }
        // A retry passes its old client id, so the server request and the pendingOptimistic key
        // stay the same.
        val clientId = retryClientId ?: UUID.randomUUID().toString()
        // Community chats take fresh negative ids (-1, then -2, ...) and so get a new id on retry;
        // other chats derive the id from clientId, so a retry keeps it.
        val optimisticId = if (chat.isCommunity) tempIds.getAndDecrement() else clientId.securePendingId()
        // A retry overwrites the earlier mapping for the same client id.
        pendingOptimistic[clientId] = optimisticId
        chatUpdateVersion++
        val localUriString = Uri.fromFile(file).toString()
        val optimistic = MessageDto(
            id = optimisticId,
            chat_id = chat.id,
            sender_id = me.id,
            body = "",
            kind = "voice",
            media_url = localUriString,
            duration_ms = durationMs,
            created_at = Instant.now().toString(),
            sender = ChatPeerDto(me.id, me.username, me.display_name, me.role, me.avatar_url),
            status = "uploading",
            client_message_id = clientId,
        )
        // The optimistic message is merged into the thread and set as the chat's preview before
        // any network work starts.
        _state.value = _state.value.copy(
            chatMessages = reconcileTimeline(_state.value.chatMessages, listOf(optimistic)),
            chats = upsertChat(_state.value.chats, chat.copy(last_message = optimistic))
        )
        viewModelScope.launch {
            var sentSuccess = false
            try {
                val mediaPart = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("audio/mp4".toMediaTypeOrNull()))
                val clientMsgPart = clientId.toRequestBody("text/plain".toMediaTypeOrNull())
                val durationMsPart = durationMs.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                // Left null when no timer was given.
                val expiresPart = expiresInSeconds?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull())

                val response = api.uploadChatVoice(chat.id, mediaPart, clientMsgPart, durationMsPart, expiresPart)
                if (response.isSuccessful) {
                    sentSuccess = true
                } else {
                    setMessage(errorText(response))
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
            // On success only the pending mapping is dropped here; on failure the mapping stays
            // and the message is marked failed by its client id.
            if (sentSuccess) {
                pendingOptimistic.remove(clientId)
            } else {
                chatUpdateVersion++
                setDeliveryFailed(clientId, true)
            }
        }
    }
}
