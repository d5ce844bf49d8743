/*
 * Handles community previews, invite links and joins, and keeps expired messages out of the chat
 * screens. All screen data lives in one AppUiState flow. Each network action launches a coroutine
 * on viewModelScope and calls the api. It then either replaces the state with a modified copy or
 * reports an error through setMessage. An invite preview remembers its token so that
 * joinPublicCommunity can send it later. The expiry helpers hide messages, last-message previews
 * and reply quotes whose expires_at time has passed.
 */
package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.errorText
import com.ralronia.app.data.reconcileTimeline
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Must be assigned before any action runs, because reading a lateinit property earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: RalroNiaApi
        private set
    /**
     * Every update writes a whole new copy of the current state, so collectors always receive a
     * complete snapshot.
     */
    private val _state = MutableStateFlow(AppUiState())

    /**
     * Set to true after any successful join.
     */
    private var communitySupported: Boolean? = null
    /**
     * Holds the token of the last invite preview, which is passed to joinPublicCommunity; null
     * means the preview came from a username lookup or was dismissed.
     */
    private var communityPreviewToken: String? = null
    /**
     * Blocks a second join request while one is still running, and is cleared in a finally block
     * so that a failed join can be retried.
     */
    private var communityJoinInFlight = false

    fun previewCommunity(username: String, kind: String?) {
        viewModelScope.launch {
            try {
                val response = api.resolveCommunity(username, kind)
                if (response.isSuccessful && response.body() != null) {
                    val dto = response.body()!!
                    // A username lookup carries no invite token, so any token left over from an
                    // earlier invite preview is dropped here.
                    communityPreviewToken = null
                    // Any role other than visitor opens the chat directly, while a visitor gets
                    // the preview card instead.
                    if (dto.my_role != "visitor") {
                        openChat(dto.chat())
                    } else {
                        _state.value = _state.value.copy(publicCommunityPreview = dto)
                    }
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun previewCommunityInvite(token: String) {
        viewModelScope.launch {
            try {
                val response = api.previewCommunityInvite(token)
                val dto = response.body()
                if (response.isSuccessful && dto != null) {
                    // Kept so that a later joinPublicCommunity call sends this token together with
                    // the chat id.
                    communityPreviewToken = token
                    if (dto.my_role != "visitor") {
                        openChat(dto.chat())
                    } else {
                        _state.value = _state.value.copy(publicCommunityPreview = dto)
                    }
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * The token is cleared along with the preview, so a later preview cannot reuse an invite token
     * that belonged to this one.
     */
    fun dismissCommunityPreview() {
        communityPreviewToken = null
        _state.value = _state.value.copy(publicCommunityPreview = null)
    }

    fun joinPublicCommunity() {
        // Without a preview on screen there is nothing to join, and a join already in flight makes
        // a repeated tap return early.
        val preview = _state.value.publicCommunityPreview ?: return
        if (communityJoinInFlight) return
        // Read before launching, so the request uses the token that went with the preview at the
        // moment of the tap.
        val token = communityPreviewToken
        communityJoinInFlight = true
        viewModelScope.launch {
            try {
                val response = api.joinPublicCommunity(preview.chat().id, token)
                if (response.isSuccessful && response.body() != null) {
                    communitySupported = true
                    communityPreviewToken = null
                    _state.value = _state.value.copy(publicCommunityPreview = null)
                    // The preview is cleared before the joined chat opens, and the chat list is
                    // reloaded afterwards.
                    openChat(response.body()!!.chat())
                    loadChats()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            } finally {
                communityJoinInFlight = false
            }
        }
    }

    fun clearChatMessageFocus() {
        _state.value = _state.value.copy(chatMessageFocus = null)
    }

    fun focusChatMessage(chatId: Long, messageId: Long) {
        // Builds a MessageDto holding only the given ids and puts it in chatMessageFocus.
        _state.value = _state.value.copy(chatMessageFocus = MessageDto(messageId, chatId, 0L))
    }

    fun joinCommunity(token: String) {
        viewModelScope.launch {
            try {
                val response = api.joinCommunity(token)
                if (response.isSuccessful && response.body() != null) {
                    communitySupported = true
                    openChat(response.body()!!.chat())
                    loadChats()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    // Accepts ISO instants; timestamps without an offset are read as UTC.
    internal fun messageExpiryMillis(value: String?): Long? {
        if (value == null) return null
        // Instant.parse needs an explicit offset such as a trailing Z. If that fails, the text is
        // parsed again as a local date-time fixed to UTC. If both parses fail the result is null,
        // which every caller treats as not expired.
        return runCatching { Instant.parse(value).toEpochMilli() }
            .recoverCatching { LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli() }
            .getOrNull()
    }

    internal fun pruneExpiredMessages() {
        // One clock reading is shared by every check below, so all lists agree on which messages
        // have expired.
        val now = System.currentTimeMillis()

        // A message whose expiry equals now already counts as expired, while a missing or
        // unparseable expiry keeps it visible.
        fun visible(message: MessageDto): Boolean {
            val expiry = messageExpiryMillis(message.expires_at)
            return expiry == null || expiry > now
        }

        // When the quoted message has expired, both the reply id and the embedded reply are
        // removed, so the quote disappears but the reply itself stays.
        fun clearExpiredReply(message: MessageDto): MessageDto {
            val expiry = messageExpiryMillis(message.reply_to?.expires_at)
            return if (expiry != null && expiry <= now) {
                message.copy(reply_to_id = null, reply_to = null)
            } else {
                message
            }
        }

        // An expired last message becomes null in the chat preview, and an unexpired one still has
        // any expired quote stripped.
        fun refresh(chat: ChatDto): ChatDto {
            val lastMessage = chat.last_message
                ?.takeIf { visible(it) }
                ?.let { clearExpiredReply(it) }
            return chat.copy(last_message = lastMessage)
        }

        // State is read once and written once, so chats, the open chat, the message list and
        // global search results all change together.
        val current = _state.value
        val messages = current.chatMessages.filter { visible(it) }.map { clearExpiredReply(it) }
        val chats = current.chats.map { refresh(it) }
        val activeChat = current.activeChat?.let { refresh(it) }
        val globalSearch = current.globalSearch
        val searchMessages = globalSearch.messages.filter { visible(it) }.map { clearExpiredReply(it) }
        _state.value = current.copy(
            chats = chats,
            activeChat = activeChat,
            chatMessages = messages,
            globalSearch = globalSearch.copy(messages = searchMessages),
        )
    }

    internal fun mergeChatHistory(chatId: Long, incoming: List<MessageDto>, latestPage: Boolean): List<MessageDto> {
        // Negative chat ids sort their messages in reverse, below all positive ids.
        fun order(message: MessageDto): Long =
            if (chatId < 0L) -message.id - 1_000_000_000_000L else message.id

        fun unexpired(message: MessageDto): Boolean {
            // A message without expires_at is kept, and so is one with an unparseable value,
            // because the parse then yields null.
            val expiresAt = message.expires_at ?: return true
            val expiry = messageExpiryMillis(expiresAt)
            return !(expiry != null && expiry <= System.currentTimeMillis())
        }

        // The held messages and the incoming page are filtered the same way: this chat only,
        // unexpired, and not marked by messageWasCleared. reconcileTimeline then combines the two
        // lists.
        val existing = _state.value.chatMessages.filter {
            it.chat_id == chatId && unexpired(it) && !messageWasCleared(it)
        }
        val fresh = incoming.filter {
            it.chat_id == chatId && unexpired(it) && !messageWasCleared(it)
        }
        return reconcileTimeline(existing, fresh)
    }
}
