/*
 * Clears the pending challenge, the typed code and the error in one step, so none of them is left
 * behind from the previous attempt.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.AuthChallengeResponse

internal class ResetChallengeAction(
    private val challengeState: MutableState<AuthChallengeResponse?>,
    private val codeState: MutableState<String>,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        challengeState.value = null
        codeState.value = ""
        errorState.value = null
    }
}
