/*
 * Click handler whose only effect is setting menuOpen to true, opening the menu.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class OpenMenuAction(
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = true
    }
}
