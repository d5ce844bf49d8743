/*
 * Runs one step of the e-mail linking or account deletion flow against RalroNiaApi, reading and
 * writing the screen's shared Compose states. When a password is required the token stays blank
 * and the call goes straight to linking or deletion; otherwise the token comes from an e-mail
 * challenge and its code. Linking stores the returned settings and closes the flow. Deletion marks
 * it pending in SessionStore before the request and logs out through the application's view model
 * on success or 401.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.RalroNiaApplication
import com.ralronia.app.data.AuthChallengeRequest
import com.ralronia.app.data.AuthChallengeResponse
import com.ralronia.app.data.AuthChallengeVerifyRequest
import com.ralronia.app.data.AuthChallengeVerifyResponse
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.DeleteAccountRequest
import com.ralronia.app.data.LinkEmailRequest
import com.ralronia.app.data.SecuritySettingsDto
import com.ralronia.app.data.SessionStore

internal class SecurityActionCoroutine(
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
) {
    // Without a password, the first run requests an e-mail challenge and the next one verifies its code.
    suspend fun execute() {
            // Token for linkEmail or deleteAccount: blank when passwordRequired, otherwise the
            // verification_token of a verified challenge.
            val verificationToken =
                if (passwordRequired) {
                    ""
                } else {
                    if (challenge.value == null) {
                        // flow.value!! throws if no flow is open, so execute must run only after
                        // flow is set; the e-mail is sent trimmed.
                        challenge.value = securityBody(api.requestAuthChallenge(
                            AuthChallengeRequest(
                                "email",
                                email.value.trim(),
                                flow.value!!,
                            )
                        ))
                        // Clearing email and returning ends this run; the next call finds
                        // challenge set and verifies the typed code instead.
                        email.value = ""
                        return
                    }
                    val verifiedChallenge: AuthChallengeVerifyResponse =
                        securityBody(api.verifyAuthChallenge(
                            AuthChallengeVerifyRequest(
                                challenge.value!!.challenge_id,
                                code.value,
                            )
                        ))
                    verifiedChallenge.verification_token
                }
            // Any run that is not deleting links the e-mail, then shows the notice after
            // closeFlow.
            if (!deleting) {
                settings.value = securityBody(api.linkEmail(
                    LinkEmailRequest(verificationToken)
                ))
                closeFlow(flow, warned, email, password, code, challenge, error)
                notice.value = "Почта подтверждена и привязана"
                return
            }
            // Set before the request, so it is already recorded while deleteAccount runs and stays
            // set unless a 4xx answer clears it below.
            session.setDeletionPending(true)
            val response =
                api.deleteAccount(
                    DeleteAccountRequest(
                        verification_token = verificationToken,
                        password = password.value,
                    )
                )
            // A 401 counts as done: e.g. code 401 logs out just like 200, and the pending flag is
            // left set.
            if (response.isSuccessful || response.code() == 401) {
                (context.applicationContext as RalroNiaApplication)
                    .appViewModel
                    .logout()
                return
            }
            // Only client errors clear the flag, e.g. 403 resets it while 500 leaves it set; 401
            // never gets here.
            if (response.code() in 400..499) session.setDeletionPending(false)
            // Its return value is unused; the call is made only on a failed response.
            securityBody(response)
    }
}
