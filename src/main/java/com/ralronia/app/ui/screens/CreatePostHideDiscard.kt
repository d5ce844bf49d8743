/*
 * Callable that hides the discard prompt by setting its shared open flag to false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreatePostHideDiscard(
    private val discardOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        discardOpen.value = false
    }
}
