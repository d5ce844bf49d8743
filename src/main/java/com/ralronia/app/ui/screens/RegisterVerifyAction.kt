/*
 * Sends the entered code for the held challenge; when the verify callback returns a result, it
 * stores the verification token and delivery hint, then moves the flow to the profile step.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.AuthChallengeResponse
import com.ralronia.app.data.AuthChallengeVerifyResponse

internal class RegisterVerifyAction(
    private val onVerifyCode: (String, String, (AuthChallengeVerifyResponse) -> Unit) -> Unit,
    private val challenge: MutableState<AuthChallengeResponse?>,
    private val code: MutableState<String>,
    private val verificationToken: MutableState<String>,
    private val verifiedHint: MutableState<String>,
    private val step: MutableState<RegisterStep>,
) : () -> Unit {
    override fun invoke() {
        // With no challenge or challenge id held, no request is sent and nothing changes.
        challenge.value?.challenge_id?.let { challengeId ->
            onVerifyCode(challengeId, code.value) { result ->
                verificationToken.value = result.verification_token
                verifiedHint.value = result.delivery_hint
                // The step changes only inside the result callback, after the token and hint are
                // stored.
                step.value = RegisterStep.PROFILE
            }
        }
    }
}
