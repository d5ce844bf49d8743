package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.AccountLocalData
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.ChatRemovalResult
import com.ralronia.app.data.ChatSocket
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.WebRtcClient
import com.ralronia.app.realtime.PushToken
import com.ralronia.app.realtime.RealtimeService
import com.ralronia.app.ui.components.VoicePlaybackCoordinator
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.ArrayDeque

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application
    private val sessionStore = SessionStore(application)
    private var api: RalroNiaApi = ApiFactory.create(sessionStore)
    private val chatSocket = ChatSocket()
    /**
     * WebRtcClient is created only on first access.
     */
    private val webRtcDelegate: Lazy<WebRtcClient> = lazy { WebRtcClient(app) }
    private val _state = MutableStateFlow(AppUiState())

    // Incremented on every logout.
    private var sessionGeneration: Long = 0L

    private val pendingOptimistic: MutableMap<String, Long> = mutableMapOf()
    /**
     * LinkedHashMap keeps pending sends in insertion order.
     */
    private val pendingTextOutbound = LinkedHashMap<String, Triple<Long, String, Int>>()

    private data class PendingVoiceSend(val first: Long, val second: Long, val third: Int, val expiresInSeconds: Int?)
    private val pendingVoiceOutbound = LinkedHashMap<String, PendingVoiceSend>()

    private val feedPostSubscriptions: MutableSet<Long> = mutableSetOf()
    private val seenCommentIds: MutableSet<Long> = mutableSetOf()
    private val seenMediaCommentIds: MutableSet<Long> = mutableSetOf()
    private var rawNotifications: List<NotificationDto> = emptyList()
    private val deletedCommentIds: MutableSet<Long> = mutableSetOf()
    private val deletedMediaCommentIds: MutableSet<Long> = mutableSetOf()
    private var foregroundRefreshJob: Job? = null
    private var lastForegroundRefresh = 0L
    private var lastMeaningfulActivity = 0L
    private var conversationHistoryJob: Job? = null

    private data class FeedPage(val offset: Int, val ids: List<Long>)
    private val feedPages = ArrayDeque<FeedPage>()
    private var feedLoadJob: Job? = null
    private var feedLoadGeneration = 0L

    private val mentionedPostsCache: MutableMap<String, List<PostDto>> = mutableMapOf()

    private val chatRemovalInProgress: MutableSet<Pair<Long, Long>> = mutableSetOf()
    private val confirmedChatRemovals: MutableMap<Pair<Long, Long>, ChatRemovalResult> = mutableMapOf()

    fun logout() {
        sessionGeneration += 1
        mentionedPostsCache.clear()
        lastMeaningfulActivity = 0L
        conversationHistoryJob?.cancel()
        conversationHistoryJob = null
        foregroundRefreshJob?.cancel()
        feedLoadJob?.cancel()
        // The feed generation is bumped together with cancelling the feed job and clearing the
        // loaded pages.
        feedLoadGeneration += 1L
        feedPages.clear()
        lastForegroundRefresh = 0L
        VoicePlaybackCoordinator.stopCurrent()
        closeLinkedStory()

        // Jobs, caches and playback stop synchronously above. The remaining cleanup runs in this
        // coroutine, after the remote logout attempt.
        viewModelScope.launch {
            // A non-null deletion account marks a deletion logout, which skips push unregistering,
            // the remote logout and the key release.
            val deletedLogoutAccount = sessionStore.deletionAccount()
            if (deletedLogoutAccount == null) {
                // Best-effort only: local credentials must clear even when the API session
                // is already invalid, so network failure never restores the logged-in UI.
                try {
                    if (sessionStore.isLoggedIn()) {
                        PushToken.unregister(app)
                        try { api.logoutRemote() } catch (_: Exception) {}
                    }
                } catch (_: Exception) {}
            }
            feedPostSubscriptions.clear()
            pendingOptimistic.clear()
            pendingTextOutbound.clear()
            pendingVoiceOutbound.clear()
            rawNotifications = emptyList()
            deletedCommentIds.clear()
            deletedMediaCommentIds.clear()
            seenCommentIds.clear()
            seenMediaCommentIds.clear()
            confirmedChatRemovals.clear()
            chatRemovalInProgress.clear()

            // Preserve only public create-account guidance; all account data is discarded.
            val settings = _state.value.registrationSettings
            // The socket, call and realtime service stop before the session store is cleared.
            chatSocket.disconnect()
            cleanupCall()
            RealtimeService.stop(app)
            // The account id is read before sessionStore.clear(), so the key release below still
            // has it.
            val loggedOutAccount = sessionStore.accountId()
            sessionStore.clear()
            if (deletedLogoutAccount == null && loggedOutAccount != null) {
                // Release the account's message keys; a deletion logout skips this.
                SecureMessages.release(loggedOutAccount)
            }
            if (deletedLogoutAccount != null) {
                // Erase the deleted account's local data; the deleted session is kept if erasing fails.
                try {
                    AccountLocalData.erase(app, sessionStore, deletedLogoutAccount)
                    sessionStore.clearDeletedSession()
                } catch (_: Exception) {}
            }
            // The client is rebuilt after the store is cleared, so later requests use the emptied
            // session.
            api = ApiFactory.create(sessionStore)
            // The whole state is replaced rather than copied, so only the saved registration
            // settings survive logout.
            _state.value = AppUiState(loading = false, registrationSettings = settings)
            loadRegistrationSettings()
        }
    }

    override fun onCleared() {
        chatSocket.disconnect()
        // Checking isInitialized first avoids creating a WebRtcClient only to release it. Any
        // Throwable from release is swallowed so super.onCleared still runs.
        try { if (webRtcDelegate.isInitialized()) webRtc.release() } catch (_: Throwable) {}
        super.onCleared()
    }

    private fun setBusy(value: Boolean) { _state.value = _state.value.copy(busy = value) }
    private fun setMessage(value: String?, error: Boolean = true) { _state.value = _state.value.copy(message = value, messageIsError = error) }

    /**
     * The exception is not inspected; every failure gets the same fixed message.
     */
    private fun networkError(error: Exception): String =
        "Нет связи с сервером. Проверьте подключение и повторите действие."
}
