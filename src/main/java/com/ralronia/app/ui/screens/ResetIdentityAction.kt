/*
 * Resets the identity choice to the email kind and clears the entered target.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ResetIdentityAction(
    private val identityKind: MutableState<String>,
    private val identityTarget: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        identityKind.value = "email"
        identityTarget.value = ""
    }
}
