/*
 * Click handler whose only effect is setting menuOpen to false, closing the menu.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class CloseMenuAction(
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
    }
}
