/*
 * Holds the app's UI state in a flow seeded from stored session preferences and runs
 * session-management calls against api on viewModelScope. Each action captures sessionGeneration
 * before its request and acts on the reply only if that counter is unchanged. The two revoke
 * actions are gated by and set the busy flag. Successful calls edit authSessions in place rather
 * than reloading it, and api must be assigned before any action runs.
 */
package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SessionTrustRequest
import com.ralronia.app.data.errorText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = SessionPreferences(application)
    /**
     * A null saved session opens Screen.Start, otherwise Screen.Conversations; the other settings
     * are read from preferences once, at construction.
     */
    private val _state = MutableStateFlow(
        AppUiState(
            serverUrl = preferences.serverUrl,
            screen = if (preferences.session == null) Screen.Start else Screen.Conversations,
            discoverServers = preferences.discoverServers,
            notificationsEnabled = preferences.notificationsEnabled,
            backgroundSync = preferences.backgroundSync,
            messageDelete = preferences.messageDelete
        )
    )
    internal lateinit var api: RalroNiaApi
    private var sessionGeneration = 0L
    private var authSessionsJob: Job? = null

    // Results that arrive after the session generation has changed are dropped.
    fun revokeAuthSession(sessionId: String) {
        // Refuses while another busy action runs, or when the list marks this id as the current
        // session; an id absent from the list still proceeds.
        if (_state.value.busy || _state.value.authSessions.any { it.id == sessionId && it.current }) return

        val generation = sessionGeneration
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.revokeSession(sessionId)
                if (generation != sessionGeneration) return@launch
                if (response.isSuccessful) {
                    // The server can still report the revoked session as the current one, in which
                    // case the app logs out instead of editing the list.
                    if (response.body()?.get("current") == true) {
                        logout()
                    } else {
                        authSessionsJob?.cancel()
                        _state.value = _state.value.copy(authSessions = _state.value.authSessions.filterNot { it.id == sessionId })
                    }
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation is not shown as a network error.
                throw e
            } catch (e: Exception) {
                if (generation == sessionGeneration) setMessage(networkError(e))
            } finally {
                // A stale reply also passes through here, but then busy is left as is.
                if (generation == sessionGeneration) setBusy(false)
            }
        }
    }

    fun revokeOtherAuthSessions() {
        if (_state.value.busy) return

        val generation = sessionGeneration
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.revokeOtherSessions()
                if (generation != sessionGeneration) return@launch
                if (response.isSuccessful) {
                    authSessionsJob?.cancel()
                    // Keeps only entries flagged current, so a list of three with one current
                    // shrinks to that one.
                    _state.value = _state.value.copy(authSessions = _state.value.authSessions.filter { it.current })
                    setMessage("Остальные сеансы завершены", false)
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (generation == sessionGeneration) setMessage(networkError(e))
            } finally {
                if (generation == sessionGeneration) setBusy(false)
            }
        }
    }

    /**
     * Not gated by busy, so it can overlap the revoke actions; every session sharing the device id
     * gets the new trusted value.
     */
    fun setAuthDeviceTrusted(deviceId: String, trusted: Boolean) {
        val generation = sessionGeneration
        viewModelScope.launch {
            try {
                val response = api.trustDevice(deviceId, SessionTrustRequest(trusted))
                if (generation != sessionGeneration) return@launch
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(authSessions = _state.value.authSessions.map { session ->
                        if (session.device.id == deviceId) session.copy(device = session.device.copy(trusted = trusted)) else session
                    })
                } else setMessage(response.errorText())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (generation == sessionGeneration) setMessage(networkError(e))
            }
        }
    }

}
