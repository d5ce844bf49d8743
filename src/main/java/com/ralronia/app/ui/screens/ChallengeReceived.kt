/*
 * Callback run when a code challenge arrives: it stores the challenge, clears any earlier code
 * entry and moves the registration flow to the code step.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.AuthChallengeResponse

internal class ChallengeReceived(
    private val challenge: MutableState<AuthChallengeResponse?>,
    private val code: MutableState<String>,
    private val step: MutableState<RegisterStep>,
) : (AuthChallengeResponse) -> Unit {
    override fun invoke(result: AuthChallengeResponse) {
        challenge.value = result
        code.value = ""
        step.value = RegisterStep.CODE
    }
}
