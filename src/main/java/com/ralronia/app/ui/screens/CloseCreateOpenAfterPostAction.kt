/*
 * A completion action for post creation that sets the shared createOpen state to false whenever it
 * is invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseCreateOpenAfterPostAction(
    private val createOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        createOpen.value = false
    }
}
