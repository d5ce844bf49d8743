/*
 * Action that sets verificationOpen to false; calling it when the value is already false changes
 * nothing.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissVerificationAction(
    private val verificationOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        verificationOpen.value = false
    }
}
