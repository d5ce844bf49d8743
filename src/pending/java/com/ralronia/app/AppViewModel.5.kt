package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.PasswordChangeRequest
import com.ralronia.app.data.ProfileUpdateRequest
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.errorText
import com.ralronia.app.realtime.RealtimeManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionStore = SessionStore(application)
    private var api: RalroNiaApi = ApiProvider(sessionStore).create()
    private val _state = MutableStateFlow(AppUiState())
    /**
     * loadAuthSessions captures this value; if it differs when a response arrives, that response
     * is treated as stale.
     */
    private var sessionGeneration = 0L
    private var authSessionsJob: Job? = null

    fun updateProfile(displayName: String, bio: String, username: String?, onSuccess: () -> Unit) {
        if (displayName.trim().isBlank()) { setMessage("Имя не может быть пустым"); return }
        viewModelScope.launch {
            setBusy(true)
            try {
                // Trimmed before the prefix is removed, so " @bob" becomes "bob"; only one "@" is
                // removed, so "@@bob" becomes "@bob". A null username stays null.
                val response = api.updateMe(ProfileUpdateRequest(displayName.trim(), bio.trim(), username?.trim()?.removePrefix("@")))
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(currentUser = response.body(), message = "Профиль обновлён")
                    loadFeed(_state.value.feedScope)
                    loadChats()
                    loadMyContent()
                    onSuccess()
                } else setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
            finally { setBusy(false) }
        }
    }

    fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String, onSuccess: () -> Unit = {}) {
        // Both checks run before any request, so a short or unconfirmed password is never sent.
        if (newPassword.length < 8) { setMessage("Новый пароль должен быть минимум 8 символов"); return }
        if (newPassword != confirmPassword) { setMessage("Новые пароли не совпадают"); return }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.changePassword(PasswordChangeRequest(currentPassword, newPassword))
                if (response.isSuccessful) {
                    val body = response.body()!!
                    // Store the new tokens and reconnect realtime with them
                    sessionStore.save(body.access_token, body.refresh_token)
                    // Stopped before restarting so the new connection picks up the tokens just
                    // saved.
                    RealtimeManager.stop(); startRealtime()
                    _state.value = _state.value.copy(message = "Пароль изменён. Старые сессии отключены")
                    onSuccess()
                } else setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
            finally { setBusy(false) }
        }
    }


    fun loadAuthSessions() {
        if (!sessionStore.isLoggedIn() || authSessionsJob?.isActive == true) return
        val generation = sessionGeneration
        val job = viewModelScope.launch {
            try {
                val response = api.authSessions()
                // Ignore results that arrive after the session has changed
                if (generation != sessionGeneration) return@launch
                if (response.isSuccessful) _state.value = _state.value.copy(authSessions = response.body().orEmpty())
                else setMessage(response.errorText())
            } catch (e: CancellationException) {
                // Rethrown so cancellation is not caught by the general handler below and reported
                // as a network error.
                throw e
            } catch (e: Exception) {
                // Errors from a stale generation are dropped silently, like stale results.
                if (generation == sessionGeneration) setMessage(networkError(e))
            } finally {
                // Clear the reference only if it still points to this job
                if (authSessionsJob === currentCoroutineContext()[Job]) authSessionsJob = null
            }
        }
        // Stored so the isActive check at the top drops repeat calls while a request is still in
        // flight.
        authSessionsJob = job
    }

}
