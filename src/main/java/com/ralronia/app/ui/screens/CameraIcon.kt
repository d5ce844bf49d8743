/*
 * Composable that draws a white camera icon from LynxIcons, visible only inside this file.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.ui.icons.LynxIcons

@Composable
private fun CameraIcon() {
    // The fixed white tint overrides the surrounding content color.
    Icon(LynxIcons.Default.photoCamera, contentDescription = "Камера истории", tint = Color.White)
}
