/*
 * A no-argument function object with the same fields and body as CloseFlowOnChallenge, so a
 * dismiss and a challenge end both lead to one identical closeFlow call over the shared screen
 * state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.AuthChallengeResponse

internal class CloseFlowOnDismiss(
    private val flow: MutableState<String?>,
    private val warned: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val code: MutableState<String>,
    private val challenge: MutableState<AuthChallengeResponse?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() =
        closeFlow(
            flow = flow,
            warned = warned,
            email = email,
            password = password,
            code = code,
            challenge = challenge,
            error = error,
        )
}
