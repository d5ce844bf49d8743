package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChannelDto
import com.ralronia.app.data.ChannelPostCreateRequest
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.SocialUiPrefs
import com.ralronia.app.data.errorText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val socialUiPrefs = SocialUiPrefs(application)
    private lateinit var api: RalroNiaApi
    private lateinit var rawNotifications: List<NotificationDto>
    private val _state = MutableStateFlow(AppUiState())

    fun loadChannels(query: String) {
        viewModelScope.launch {
            try {
                val response = api.channels(query)
                if (response.isSuccessful) {
                    // Non-success responses and exceptions leave the current channel list
                    // unchanged and show nothing.
                    _state.value = _state.value.copy(channels = response.body() ?: emptyList())
                }
            } catch (_: Exception) {
            }
        }
    }

    fun openChannel(channel: ChannelDto) {
        // Posts are cleared before the fetch so the previous channel's posts never show under the
        // new one. A non-success response leaves the list empty without a message.
        _state.value = _state.value.copy(activeChannel = channel, channelPosts = emptyList())
        viewModelScope.launch {
            try {
                api.channelPosts(channel.id).takeIf { it.isSuccessful }?.let {
                    _state.value = _state.value.copy(channelPosts = it.body() ?: emptyList())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun closeChannel() {
        _state.value = _state.value.copy(activeChannel = null, channelPosts = emptyList())
    }

    fun createChannelPost(channelId: Long, text: String) {
        val clean = text.trim()
        // Whitespace-only text sends no request; the trimmed text is what gets posted.
        if (clean.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.createChannelPost(channelId, ChannelPostCreateRequest(clean))
                if (response.isSuccessful) {
                    // Reloads posts for whichever channel is active when the response arrives;
                    // openChannel empties the list until the fetch completes.
                    _state.value.activeChannel?.let { openChannel(it) }
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun toggleChannelSubscription(channelId: Long) {
        viewModelScope.launch {
            try {
                val response = api.toggleChannelSubscription(channelId)
                if (response.isSuccessful) {
                    // A successful response without a body is treated as unsubscribed.
                    val subscribed = response.body()?.subscribed ?: false
                    _state.value = _state.value.copy(
                        channels = _state.value.channels.map {
                            if (it.id == channelId) {
                                // The count is adjusted locally by one instead of refetched, and
                                // clamped so it never goes below zero.
                                it.copy(subscribed = subscribed, subscribers = maxOf(0, it.subscribers + if (subscribed) 1 else -1))
                            } else it
                        },
                        activeChannel = _state.value.activeChannel?.let {
                            if (it.id == channelId) it.copy(subscribed = subscribed, subscribers = maxOf(0, it.subscribers + if (subscribed) 1 else -1)) else it
                        }
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    // Drops hidden notifications and, when disabled, reaction notifications.
    private fun updateNotifications(items: List<NotificationDto>) {
        // Keeps the unfiltered list; the unread count covers only visible items.
        rawNotifications = items
        val hidden = socialUiPrefs.hiddenNotifications()
        val allowReactions = socialUiPrefs.reactionNotificationsEnabled()
        val visible = items.filterNot { it.id in hidden }
            .filter { allowReactions || !it.type.contains("reaction", ignoreCase = true) }
        _state.value = _state.value.copy(
            notifications = visible,
            unreadNotifications = visible.count { !it.read }
        )
    }

}
