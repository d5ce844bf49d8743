/*
 * Icon button that flips password visibility on click; its icon reads the same state it flips.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralronia.app.ui.components.LynxIconButton

internal class LoginPasswordVisibilityToggleButton(private val showPassword: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // remember keeps one toggle instance across recompositions, so onClick stays the same
        // object.
        val onToggle = remember { TogglePasswordVisibility(showPassword) }
        LynxIconButton(onClick = onToggle, content = { LoginPasswordVisibilityIcon(showPassword)() })
    }
}
