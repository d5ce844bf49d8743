package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.LoginRequest
import com.ralronia.app.data.RegisterRequest
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.errorText
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionStore = SessionStore(application)

    private var api = RalroNiaApi(sessionStore)

    private val _state = MutableStateFlow(AppUiState())
    private var loadMeJob: Job? = null

    fun login(identifier: String, password: String, onSuccess: () -> Unit) {
        if (identifier.isBlank() || password.isBlank()) {
            setMessage("Заполни способ входа и пароль")
            return
        }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.login(
                    LoginRequest(
                        identifier = identifier.trim(),
                        password = password,
                        device_info = deviceInfo()
                    )
                )
                if (response.isSuccessful) {
                    // A successful response with no body throws here and is reported through the
                    // catch below.
                    val body = response.body()!!
                    // Tokens are stored before the loaders below start, so they run after the new
                    // session is saved.
                    sessionStore.save(body.access_token, body.refresh_token)
                    _state.value = _state.value.copy(
                        user = body.user,
                        message = null,
                        requestVerificationAfterLogin = true
                    )
                    startRealtime()
                    loadFeed()
                    loadChats()
                    loadMyContent()
                    loadNotifications()
                    loadAuthSessions()
                    startReconcileLoop()
                    onSuccess()
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            } finally {
                // Runs on success, error response and exception alike, so the busy flag never
                // stays set.
                setBusy(false)
            }
        }
    }

    fun register(
        inviteCode: String,
        verificationToken: String,
        username: String,
        displayName: String,
        password: String,
        onSuccess: () -> Unit
    ) {
        val settings = _state.value.registrationSettings
        // Checks run in order: a closed mode rejects before the invite or verification rules are
        // looked at.
        if (settings.registration_mode == "closed") {
            setMessage("Регистрация сейчас закрыта")
            return
        }
        if (settings.registration_mode == "invite" && inviteCode.isBlank()) {
            setMessage("Нужен invite-код")
            return
        }
        if (settings.require_verified_identity && verificationToken.isBlank()) {
            setMessage("Сначала подтверди email или телефон")
            return
        }
        // The password length counts the raw input, spaces included, because the password is sent
        // untrimmed.
        if (username.isBlank() || password.length < 8) {
            setMessage("Нужны username и пароль минимум 8 символов")
            return
        }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.register(
                    RegisterRequest(
                        invite_code = inviteCode.trim().uppercase(Locale.ROOT),
                        verification_token = verificationToken,
                        username = username.trim().removePrefix("@"),
                        password = password,
                        display_name = displayName.trim(),
                        device_info = deviceInfo()
                    )
                )
                if (response.isSuccessful) {
                    val body = response.body()!!
                    sessionStore.save(body.access_token, body.refresh_token)
                    _state.value = _state.value.copy(
                        user = body.user,
                        message = null,
                        requestVerificationAfterLogin = true
                    )
                    startRealtime()
                    loadFeed()
                    loadChats()
                    loadMyContent()
                    loadNotifications()
                    loadAuthSessions()
                    startReconcileLoop()
                    onSuccess()
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            } finally {
                setBusy(false)
            }
        }
    }

    fun loadMe() {
        if (loadMeJob?.isActive == true) {
            return
        }
        // Only one profile request runs at a time; a call made while one is active is dropped
        // rather than queued.
        loadMeJob = viewModelScope.launch {
            try {
                val response = api.me()
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(user = response.body())
                } else if (response.code() == 401) {
                    logout()
                }
            } catch (_: Exception) {
                // Network failures leave the current state unchanged.
            } finally {
                // Clearing the job on every exit, including failure, lets the next loadMe call
                // start a new request.
                loadMeJob = null
            }
        }
    }

}
