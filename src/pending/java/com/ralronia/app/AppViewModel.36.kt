package com.ralronia.app

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.realtime.RealtimeManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionStore = SessionStore(application)
    private var api: RalroNiaApi = (application as CurayApp).api
    private val _state = MutableStateFlow(AppUiState())
    private val deletedMediaCommentIds = mutableSetOf<Long>()
    private val seenCommentIds = mutableSetOf<Long>()
    private val seenMediaCommentIds = mutableSetOf<Long>()
    private var reconcileJob: Job? = null
    private var lastSurfaceRepair = 0L

    // Realtime fallback: periodically reconciles the social surfaces with the server,
    // polling more often while realtime is disconnected or the app is in the foreground.
    private fun startReconcileLoop() {
        // Only one loop runs at a time; a repeated start while it is active does nothing.
        if (reconcileJob?.isActive == true) return
        reconcileJob = viewModelScope.launch {
            // Logging out ends the loop, but only once the current delay has finished.
            while (sessionStore.isLoggedIn()) {
                val connected = _state.value.realtimeConnected
                val foreground = RealtimeManager.isAppForeground
                val delayMs =
                    when {
                        connected && foreground -> 45_000L
                        connected -> 120_000L
                        foreground -> 8_000L
                        else -> 20_000L
                    }
                delay(delayMs)
                // Background passes only sleep and fetch nothing, so the slower background delays
                // just set how soon work resumes after returning to the foreground.
                if (!RealtimeManager.isAppForeground) continue
                // Any failure in a pass is caught here, so one bad request does not end the loop;
                // the next pass retries.
                runCatching {
                    if (!_state.value.realtimeConnected) SecureMessages.get(sessionStore).connected()
                    _state.value.activeChat?.peer?.username
                        ?.takeIf { it.isNotBlank() }
                        ?.let { username ->
                            api.user(username).let { response -> response.body()?.takeIf { response.isSuccessful } }
                                ?.let { peer -> updatePeerPresence(peer.id, peer.online, peer.last_seen_at, false) }
                        }
                    val notificationsResponse = api.notifications()
                    if (notificationsResponse.isSuccessful) {
                        notificationsResponse.body()?.let { updateNotifications(it.items) }
                    }
                    // With realtime connected, only notifications are reconciled.
                    if (_state.value.realtimeConnected) return@runCatching
                    val now = SystemClock.elapsedRealtime()
                    // Feed and stories reload at most every 45 s, even though a disconnected
                    // foreground pass runs every 8 s.
                    if (now - lastSurfaceRepair >= 45_000L) {
                        lastSurfaceRepair = now
                        loadFeed()
                        loadStories()
                    }
                    _state.value.activeChat?.id?.let { chatId ->
                        val messages = api.chatMessages(chatId)
                        // The request suspends, so the chat id is checked again afterwards; a
                        // reply for a chat the user has already left is dropped instead of
                        // overwriting the current messages.
                        if (messages.isSuccessful && _state.value.activeChat?.id == chatId) {
                            val incoming = messages.body().orEmpty()
                            _state.value = _state.value.copy(chatMessages = mergeChatHistory(chatId, incoming, latestPage = true))
                        }
                    }
                    _state.value.commentsPostId?.let { postId ->
                        val comments = api.comments(postId)
                        if (comments.isSuccessful && _state.value.commentsPostId == postId) {
                            val incoming = visibleComments(comments.body().orEmpty())
                            seenCommentIds += incoming.map { it.id }
                            _state.value = _state.value.copy(comments = incoming)
                        }
                    }
                    _state.value.activeMedia?.id?.let { mediaId ->
                        val comments = api.mediaComments(mediaId)
                        if (comments.isSuccessful && _state.value.activeMedia?.id == mediaId) {
                            // Comments deleted locally are filtered out so a server list that
                            // still holds them cannot bring them back.
                            val body = comments.body().orEmpty().filterNot { it.id in deletedMediaCommentIds }
                            seenMediaCommentIds.addAll(body.map { it.id })
                            _state.value = _state.value.copy(mediaComments = body)
                        }
                    }
                }
            }
        }
    }

}
