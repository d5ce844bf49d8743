/*
 * Icon button that flips a shared show-password flag on each tap; the icon reads the same flag, so
 * it shows visibilityOff while the password is visible and visibility while it is hidden.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.icons.LynxIcons

@Composable
internal fun PasswordVisibilityButton(showPassword: MutableState<Boolean>) {
    LynxIconButton(
        onClick = remember { { showPassword.value = !showPassword.value } },
        icon = {
            Icon(if (showPassword.value) LynxIcons.Outlined.visibilityOff else LynxIcons.Outlined.visibility, contentDescription = null)
        },
    )
}
