/*
 * Flips the shared flash flag that FlashToggleIcon reads.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

internal class ToggleFlashAction(
    private val flash: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        flash.value = !flash.value
    }
}
