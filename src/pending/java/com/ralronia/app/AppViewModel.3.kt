package com.ralronia.app

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.AuthChallengeRequest
import com.ralronia.app.data.AuthChallengeResponse
import com.ralronia.app.data.AuthChallengeVerifyRequest
import com.ralronia.app.data.AuthChallengeVerifyResponse
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.DeviceInfoRequest
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.WebRtcClient
import com.ralronia.app.data.errorText
import com.ralronia.app.realtime.RealtimeManager
import com.ralronia.app.realtime.RealtimeService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application
    private val sessionStore = SessionStore(application)
    private var api: RalroNiaApi = ApiFactory.create(sessionStore)
    /**
     * Lazy, so the client is built only on first use.
     */
    private val webRtc by lazy { WebRtcClient(application) }
    private val _state = MutableStateFlow(AppUiState())
    val state: StateFlow<AppUiState> = _state.asStateFlow()

    fun rememberOwnNotificationIdentity(userId: Long) {
        app.getSharedPreferences("lynx_notification_delivery", Context.MODE_PRIVATE)
            .edit()
            .putLong("own_user_id", userId)
            .apply()
    }

    fun clearMessage() {
        // The error flag is reset too, so the next message does not inherit error styling.
        _state.value = _state.value.copy(message = null, messageIsError = false)
    }

    private fun deviceInfo(): DeviceInfoRequest {
        val deviceId = sessionStore.deviceId()
        // Blank parts are dropped before joining, so "Google" and "Pixel 7" give "Google Pixel 7";
        // if both are blank the name falls back to "Android device".
        val name = listOf(Build.MANUFACTURER, Build.MODEL)
            .filter { !it.isBlank() }
            .joinToString(" ")
            .ifBlank { "Android device" }
        return DeviceInfoRequest(
            deviceId,
            name,
            "android",
            "Android ${Build.VERSION.RELEASE} · SDK ${Build.VERSION.SDK_INT}",
            "0.13.15",
        )
    }

    fun loadRegistrationSettings() {
        viewModelScope.launch {
            try {
                val response = api.registrationSettings()
                if (response.isSuccessful && response.body() != null) {
                    _state.value = _state.value.copy(registrationSettings = response.body()!!)
                }
            } catch (e: Exception) {
                // Settings stay as they were when the request fails.
            }
        }
    }

    fun requestRegistrationCode(
        kind: String,
        target: String,
        onSuccess: (AuthChallengeResponse) -> Unit,
    ) {
        // Only kind "phone" gets the phone prompt; any other kind asks for an email.
        if (target.isBlank()) {
            setMessage(if (kind == "phone") "Введи номер телефона" else "Введи email")
            return
        }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.requestAuthChallenge(
                    AuthChallengeRequest(kind, target.trim(), "register")
                )
                if (response.isSuccessful && response.body() != null) {
                    val challenge = response.body()!!
                    // The DEV code is shown only when the server returns a non-blank debug_code,
                    // and it is set before onSuccess runs.
                    if (!challenge.debug_code.isNullOrBlank()) {
                        setMessage("DEV-код Lynx: ${challenge.debug_code}")
                    }
                    onSuccess(challenge)
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            } finally {
                // Busy is cleared in finally, so it resets after success, an error response or an
                // exception alike.
                setBusy(false)
            }
        }
    }

    fun verifyRegistrationCode(
        challengeId: String,
        code: String,
        onSuccess: (AuthChallengeVerifyResponse) -> Unit,
    ) {
        // The length is checked before trimming, so codes shorter than four characters never reach
        // the server, and the trimmed code is what gets sent.
        if (code.length < 4) {
            setMessage("Введи код подтверждения")
            return
        }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.verifyAuthChallenge(
                    AuthChallengeVerifyRequest(challengeId, code.trim())
                )
                if (response.isSuccessful && response.body() != null) {
                    onSuccess(response.body()!!)
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            } finally {
                setBusy(false)
            }
        }
    }

    private fun startRealtime() {
        try {
            RealtimeService.start(app)
            RealtimeManager.start()
        } catch (e: Throwable) {
            _state.value = _state.value.copy(
                message = "Не удалось запустить фоновые сообщения: ${e.message ?: "ошибка"}"
            )
        }
    }
}
