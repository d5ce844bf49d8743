/*
 * Dismiss callback that hides the reset confirmation by setting its flag false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class ResetConfirmDismiss(private val resetConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        resetConfirm.value = false
    }
}
