/*
 * Draws the eye icon for the password field, choosing both image and description from the shared
 * visibility flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ralronia.app.ui.icons.LynxIcons

internal class LoginPasswordVisibilityIcon(private val showPassword: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (showPassword.value) LynxIcons.Outlined.visibilityOff else LynxIcons.Outlined.visibility,
            contentDescription = if (showPassword.value) "Скрыть пароль" else "Показать пароль"
        )
    }
}
