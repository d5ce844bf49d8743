/*
 * Resets identity entry: the kind is set to "phone", the case the label and placeholder treat
 * specially, and the target is cleared.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class ResetIdentityAction(
    private val identityKind: MutableState<String>,
    private val identityTarget: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        identityKind.value = "phone"
        identityTarget.value = ""
    }
}
