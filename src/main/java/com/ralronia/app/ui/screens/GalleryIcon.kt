/*
 * Composable that draws a white outlined collections icon with a fixed Russian accessibility
 * description.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.ui.icons.LynxIcons

@Composable
private fun GalleryIcon() {
    Icon(LynxIcons.Outlined.collections, contentDescription = "Галерея истории", tint = Color.White)
}
