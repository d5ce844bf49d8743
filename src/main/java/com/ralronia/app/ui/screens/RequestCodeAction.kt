/*
 * Reads the identity kind and target when invoked and passes them to the request function,
 * together with a ChallengeReceived callback over the same challenge, code and step state that
 * switches the flow to code entry once it is called.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.AuthChallengeResponse

internal class RequestCodeAction(
    private val onRequestCode: (String, String, (AuthChallengeResponse) -> Unit) -> Unit,
    private val identityKind: MutableState<String>,
    private val identityTarget: MutableState<String>,
    private val challenge: MutableState<AuthChallengeResponse?>,
    private val code: MutableState<String>,
    private val step: MutableState<RegisterStep>,
) : () -> Unit {
    override fun invoke() {
        onRequestCode(
            identityKind.value,
            identityTarget.value,
            ChallengeReceived(challenge, code, step),
        )
    }
}
