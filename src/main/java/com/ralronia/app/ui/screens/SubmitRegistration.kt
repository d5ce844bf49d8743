/*
 * Submits registration from shared form state: if the two password entries differ, it returns
 * without calling anything; otherwise it passes invite, verification token, username, display name
 * and password to the register function in that order.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SubmitRegistration(
    private val onRegister: (String, String, String, String, String) -> Unit,
    private val password: MutableState<String>,
    private val passwordAgain: MutableState<String>,
    private val invite: MutableState<String>,
    private val verificationToken: MutableState<String>,
    private val username: MutableState<String>,
    private val displayName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (password.value != passwordAgain.value) return
        onRegister(
            invite.value,
            verificationToken.value,
            username.value,
            displayName.value,
            password.value,
        )
    }
}
