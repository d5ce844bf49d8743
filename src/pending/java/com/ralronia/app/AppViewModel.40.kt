package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.LastSeenSettingsRequest
import com.ralronia.app.data.SocialPrivacySettingsRequest
import com.ralronia.app.data.errorText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Actions that change the call, last-seen and followers privacy settings by calling the API
// and then reloading the settings or reporting the error.
class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Reaching api before it is assigned throws UninitializedPropertyAccessException, which each
     * action's catch (Exception) reports through networkError like any network failure.
     */
    private lateinit var api: RalroNiaApi
    /**
     * Written only from viewModelScope coroutines, which run on the main thread, so each copy()
     * reads and replaces the state without another action interleaving.
     */
    private val _state = MutableStateFlow(AppUiState())

    /**
     * Every call launches its own coroutine with no de-duplication, so repeated taps send repeated
     * requests whose results apply in completion order.
     */
    fun removeCallException(username: String) {
        viewModelScope.launch {
            try {
                // The username goes to the API unchecked; an empty or duplicate name is left for
                // the server to reject.
                val response = api.removeCallException(username)
                if (response.isSuccessful) {
                    // On success the state is reloaded rather than patched locally, so the list
                    // matches what the server now holds.
                    loadCallSettings()
                } else {
                    // On a non-success status the state is left unchanged and only the error text
                    // is shown.
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun updateLastSeenPrivacy(value: String) {
        viewModelScope.launch {
            try {
                // The state is changed only after success, so a failed request keeps the old value
                // on screen.
                val response = api.updateLastSeenSettings(LastSeenSettingsRequest(value))
                if (response.isSuccessful) {
                    // Prefer the value confirmed by the server, fall back to the requested one.
                    _state.value = _state.value.copy(
                        lastSeenPrivacy = response.body()?.privacy ?: value
                    )
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun addLastSeenException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.addLastSeenException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun removeLastSeenException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.removeLastSeenException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun updateFollowersPrivacy(value: String) {
        viewModelScope.launch {
            try {
                val response = api.updateFollowersPrivacy(SocialPrivacySettingsRequest(value))
                if (response.isSuccessful) {
                    // Prefer the values confirmed by the server, fall back to the requested/current ones.
                    _state.value = _state.value.copy(
                        followersPrivacy = response.body()?.privacy ?: value,
                        followersPrivacyExceptions = response.body()?.exceptions
                            ?: _state.value.followersPrivacyExceptions
                    )
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun addFollowersPrivacyException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.addFollowersPrivacyException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun removeFollowersPrivacyException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.removeFollowersPrivacyException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }
}
