package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Only opens the menu; PostCardCloseMenuAction resets the same flag.
 */
private class PostCardOpenMenuAction(
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { menuOpen.value = true }
}
