/*
 * Clears the shared menu flag first, then hands the literal "archived" to the wrapped String
 * callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class PostCardArchiveAction(
    private val action: (String) -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        action("archived")
    }
}
