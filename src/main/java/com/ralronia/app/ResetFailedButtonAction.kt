/*
 * Zero-argument callback that sets the shared failed state holder back to false.
 */
package com.ralronia.app

import androidx.compose.runtime.MutableState

internal class ResetFailedButtonAction(
    private val failed: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        failed.value = false
    }
}
