/*
 * Function object that, when invoked, starts the security action in the given CoroutineScope. It
 * keeps the same state holders as SecurityActionCoroutine plus the scope and busy state, and
 * builds a new SecurityActionCoroutine on every call. passwordRequired and deleting are fixed when
 * the launcher is built, so a change in either needs a new launcher.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.AuthChallengeResponse
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecuritySettingsDto
import com.ralronia.app.data.SessionStore
import kotlinx.coroutines.CoroutineScope

private class SecurityActionLauncher(
    private val passwordRequired: Boolean,
    private val api: RalroNiaApi,
    private val deleting: Boolean,
    private val session: SessionStore,
    private val context: Context,
    private val challenge: MutableState<AuthChallengeResponse?>,
    private val email: MutableState<String>,
    private val flow: MutableState<String?>,
    private val code: MutableState<String>,
    private val password: MutableState<String>,
    private val settings: MutableState<SecuritySettingsDto?>,
    private val warned: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val notice: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // busy and error go to runAction; the coroutine object gets error too but never sees busy.
        scope.runAction(busy, error) {
            SecurityActionCoroutine(
                passwordRequired = passwordRequired,
                api = api,
                deleting = deleting,
                session = session,
                context = context,
                challenge = challenge,
                email = email,
                flow = flow,
                code = code,
                password = password,
                settings = settings,
                warned = warned,
                error = error,
                notice = notice,
            ).execute()
        }
    }
}
