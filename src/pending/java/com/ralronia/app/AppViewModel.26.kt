package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.ProfileLinks
import com.ralronia.app.data.errorText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private var chatUpdateVersion = 0L
    internal lateinit var api: RalroNiaApi
    private val _state = MutableStateFlow(AppUiState())

    fun applyCommunityChat(chat: ChatDto) {
        if (!chat.isCommunity()) return
        chatUpdateVersion += 1
        val activeChat = _state.value.activeChat
        // The open chat is replaced only when it is the updated one
        _state.value = _state.value.copy(
            chats = upsertChat(_state.value.chats, chat),
            activeChat = activeChat?.let { if (it.id == chat.id) chat else it },
        )
    }

    // ===== Public links =====
    fun resolvePublicLink(slug: String) {
        // A slug that fails public-slug validation is not looked up; it is opened as a username
        // as-is.
        if (!ProfileLinks.validPublicSlug(slug)) {
            openUserProfile(slug)
            return
        }
        viewModelScope.launch {
            try {
                val response = api.resolvePublic(slug.lowercase())
                val body = response.body()
                // A successful response with no body is reported the same as not found.
                if (!response.isSuccessful || body == null) {
                    setMessage("Публичная ссылка не найдена")
                    return@launch
                }
                when (body.type) {
                    "group", "channel" -> previewCommunity(body.slug, body.type)
                    "user" -> openUserProfile(body.username)
                    else -> setMessage("Неподдерживаемая ссылка")
                }
            } catch (exception: Exception) {
                setMessage(networkError(exception))
            }
        }
    }

    fun openDirectChat(username: String) {
        // For example, " @alice " becomes "alice".
        val cleanName = username.trim().removePrefix("@")
        if (cleanName.isBlank()) {
            setMessage("Введи username")
            return
        }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.openDirectChat(cleanName)
                if (response.isSuccessful) {
                    val chat = response.body()!!
                    _state.value = _state.value.copy(chats = upsertChat(_state.value.chats, chat))
                    openChat(chat)
                } else setMessage(errorText(response))
            } catch (exception: Exception) {
                setMessage(networkError(exception))
            } finally {
                // Busy is cleared on success, on an error response and on an exception.
                setBusy(false)
            }
        }
    }

    fun openChatById(chatId: Long) {
        // A chat already in state opens at once, with no request.
        _state.value.chats.firstOrNull { it.id == chatId }?.let {
            openChat(it)
            return
        }
        // Negative ids refer to communities
        if (chatId < 0) {
            viewModelScope.launch {
                // Any failure, whether an exception, an unsuccessful response or an empty body, is
                // dropped and nothing opens.
                runCatching { api.community(-chatId) }.getOrNull()?.takeIf { it.isSuccessful }?.body()?.let { openChat(it.chat()) }
            }
            return
        }
        viewModelScope.launch {
            runCatching {
                val response = api.chats()
                if (response.isSuccessful) {
                    val chats = response.body() ?: emptyList()
                    // The server list replaces the direct chats, but community chats are kept from
                    // local state and appended after them.
                    _state.value = _state.value.copy(chats = chats + _state.value.chats.filter { chat -> chat.isCommunity() })
                    chats.firstOrNull { chat -> chat.id == chatId }?.let(::openChat)
                }
            }
        }
    }

}
