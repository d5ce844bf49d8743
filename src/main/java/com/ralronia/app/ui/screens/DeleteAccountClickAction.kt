/*
 * Click handler for account deletion: it passes every flow state to closeFlow, then sets the
 * shared flow key to open the deletion flow.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.AuthChallengeResponse

internal class DeleteAccountClickAction(
    private val flowDelegate: MutableState<String?>,
    private val warnedDelegate: MutableState<Boolean>,
    private val emailDelegate: MutableState<String>,
    private val passwordDelegate: MutableState<String>,
    private val codeDelegate: MutableState<String>,
    private val challengeDelegate: MutableState<AuthChallengeResponse?>,
    private val errorDelegate: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        // Reset any open flow before starting account deletion
        closeFlow(
            flowDelegate,
            warnedDelegate,
            emailDelegate,
            passwordDelegate,
            codeDelegate,
            challengeDelegate,
            errorDelegate
        )
        // This assignment runs after closeFlow returns, so it overwrites whatever value that call
        // left in the flow state.
        flowDelegate.value = "account_delete"
    }
}
