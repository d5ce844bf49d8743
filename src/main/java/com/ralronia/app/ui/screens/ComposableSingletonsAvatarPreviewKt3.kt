package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.ui.icons.LynxIcons

/**
 * Internal Composable lambda singleton for the avatar preview screen.
 */

// White menu icon
@Suppress("unused", "UNUSED_PARAMETER")
internal val lambda_3: @Composable () -> Unit = @Composable {
    // The fixed white tint ignores the theme. Screen readers announce the description for the
    // menu.
    Icon(LynxIcons.Default.MoreVert,
                                contentDescription = "Меню",
                                tint = Color.White)
}
