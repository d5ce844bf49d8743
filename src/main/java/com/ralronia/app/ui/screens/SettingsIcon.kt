/*
 * Composable that draws a white outlined settings icon with a fixed Russian accessibility
 * description.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.ui.icons.LynxIcons

@Composable
private fun SettingsIcon() {
    Icon(LynxIcons.Outlined.settings, contentDescription = "Параметры истории", tint = Color.White)
}
