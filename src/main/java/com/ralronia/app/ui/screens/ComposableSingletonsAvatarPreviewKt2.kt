package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.ui.icons.LynxIcons

/**
 * Internal Composable lambda singleton for the avatar preview screen.
 */

// White back-arrow icon
@Suppress("unused", "UNUSED_PARAMETER")
internal val lambda_2: @Composable () -> Unit = @Composable {
    // The tint is fixed to white instead of the theme color, so it stays the same in light and
    // dark themes.
    Icon(LynxIcons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Назад",
                            tint = Color.White)
}
