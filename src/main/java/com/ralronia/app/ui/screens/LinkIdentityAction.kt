/*
 * Click action that moves the screen into the link_identity flow. It first runs closeFlow over the
 * same seven states.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.AuthChallengeResponse

internal class LinkIdentityAction(
    private val flowState: MutableState<String?>,
    private val warnedState: MutableState<Boolean>,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val challengeState: MutableState<AuthChallengeResponse?>,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        closeFlow(
            flow = flowState,
            warned = warnedState,
            email = emailState,
            password = passwordState,
            code = codeState,
            challenge = challengeState,
            error = errorState,
        )
        // This is set after closeFlow, which also receives flowState. If the two steps were
        // swapped, closeFlow could overwrite the new flow value.
        flowState.value = "link_identity"
    }
}
