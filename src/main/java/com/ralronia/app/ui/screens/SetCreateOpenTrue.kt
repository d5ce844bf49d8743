/*
 * No-argument callback that sets the shared createOpen flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class SetCreateOpenTrue(
    private val createOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        createOpen.value = true
    }
}
