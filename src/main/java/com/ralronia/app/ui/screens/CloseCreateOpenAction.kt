/*
 * A callable object that sets the shared createOpen state to false each time it is invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseCreateOpenAction(
    private val createOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        createOpen.value = false
    }
}
