/*
 * Shows a menu by setting its shared open flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuOpen.value = true
    }
}
