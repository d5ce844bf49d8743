/*
 * Opens the chat that holds a search-result message inside a coroutine. The chat comes from the
 * cached chat list or, failing that, from the API. Once it is found, the message is stored as the
 * one to focus, discover closes, and the chat opens.
 */
package com.ralronia.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ralronia.app.AppUiState
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.SessionStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenMessageFromSearch(
  private val miniScope: CoroutineScope,
  private val context: Context,
  private val state: AppUiState,
  private val onOpenChat: (ChatDto) -> Unit,
  private val focusMessage: MutableState<MessageDto?>,
  private val discoverOpen: MutableState<Boolean>,
) : (MessageDto) -> Unit {
  override fun invoke(message: MessageDto) {
    miniScope.launch {
      // A new API client is built from the stored session on every call.
      val api = ApiFactory.create(SessionStore(context))
      // A negative chat id refers to a community; otherwise look the chat up in the chat list.
      val chat = state.chats.find { it.id == message.chat_id }
        ?: if (message.chat_id < 0) runCatching { api.community(-message.chat_id) }.getOrNull()?.body()?.chat() else runCatching { api.chats() }.getOrNull()?.body()?.find { it.id == message.chat_id }
      // A thrown request, a null body or no matching id all leave the chat null, and then no state
      // changes.
      if (chat != null) {
        focusMessage.value = message
        discoverOpen.value = false
        onOpenChat(chat)
      }
    }
  }
}
