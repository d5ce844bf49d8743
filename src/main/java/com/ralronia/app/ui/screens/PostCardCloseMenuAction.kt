package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Only closes the menu; it is shared with PostCardOpenMenuAction.
 */
private class PostCardCloseMenuAction(
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { menuOpen.value = false }
}
