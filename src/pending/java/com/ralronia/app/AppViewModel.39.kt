package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.CallSettingsRequest
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.errorText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    internal lateinit var api: RalroNiaApi
    internal val _state = MutableStateFlow(AppUiState())

    fun loadCallSettings() {
        viewModelScope.launch {
            try {
                // The six requests run one after another. If any of them throws, the catch below
                // drops the whole batch, so the state keeps all its old values.
                val settingsResp = api.callSettings()
                val exceptionsResp = api.callExceptions()
                val candidatesResp = api.callCandidates()
                val lastSeenResp = api.lastSeenSettings()
                val followersResp = api.followersPrivacy()
                val followingResp = api.followingPrivacy()
                // A failed request keeps the value already in the state.
                _state.value = _state.value.copy(
                    callPrivacy = if (settingsResp.isSuccessful) settingsResp.body()?.privacy ?: "everyone" else _state.value.callPrivacy,
                    callExceptions = if (exceptionsResp.isSuccessful) exceptionsResp.body() ?: emptyList() else _state.value.callExceptions,
                    callCandidates = if (candidatesResp.isSuccessful) candidatesResp.body() ?: emptyList() else _state.value.callCandidates,
                    lastSeenPrivacy = if (lastSeenResp.isSuccessful) lastSeenResp.body()?.privacy ?: "everyone" else _state.value.lastSeenPrivacy,
                    lastSeenExceptions = if (lastSeenResp.isSuccessful) lastSeenResp.body()?.exceptions ?: emptyList() else _state.value.lastSeenExceptions,
                    followersPrivacy = if (followersResp.isSuccessful) followersResp.body()?.privacy ?: "everyone" else _state.value.followersPrivacy,
                    followersPrivacyExceptions = if (followersResp.isSuccessful) followersResp.body()?.exceptions ?: emptyList() else _state.value.followersPrivacyExceptions,
                    followingPrivacy = if (followingResp.isSuccessful) followingResp.body()?.privacy ?: "everyone" else _state.value.followingPrivacy,
                    followingPrivacyExceptions = if (followingResp.isSuccessful) followingResp.body()?.exceptions ?: emptyList() else _state.value.followingPrivacyExceptions
                )
            } catch (_: Exception) {
            }
        }
    }

    fun updateCallPrivacy(value: String) {
        viewModelScope.launch {
            try {
                val resp = api.updateCallSettings(CallSettingsRequest(value))
                if (resp.isSuccessful) {
                    // The privacy value sent back by the server takes priority. The requested
                    // value is used only when the response has no body.
                    _state.value = _state.value.copy(callPrivacy = resp.body()?.privacy ?: value)
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun searchCallCandidates(query: String) {
        viewModelScope.launch {
            try {
                // For example, "  @name " becomes "name". Only one leading "@" is removed, and
                // only after trimming.
                val q = query.trim().removePrefix("@")
                val resp = api.callCandidates(q)
                if (resp.isSuccessful) {
                    // Search results replace the candidate list. A failed or throwing request
                    // leaves the previous list and shows no message.
                    _state.value = _state.value.copy(callCandidates = resp.body() ?: emptyList())
                }
            } catch (_: Exception) {
            }
        }
    }

    fun addCallException(username: String) {
        viewModelScope.launch {
            try {
                val resp = api.addCallException(username)
                if (resp.isSuccessful) {
                    // This reloads every setting rather than adding the username locally. The
                    // reload runs in its own coroutine, so this one finishes first.
                    loadCallSettings()
                } else {
                    setMessage(errorText(resp))
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }
}
