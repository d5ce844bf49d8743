/*
 * Wraps seven Compose state holders in a no-argument function object whose call hands them all, by
 * name, to closeFlow; it holds the same holder references, so closeFlow reads and writes the live
 * screen state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.AuthChallengeResponse

internal class CloseFlowOnChallenge(
    private val flow: MutableState<String?>,
    private val warned: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val code: MutableState<String>,
    private val challenge: MutableState<AuthChallengeResponse?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    /**
     * Named arguments keep the three MutableState<String> holders from being mixed up by position.
     */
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
