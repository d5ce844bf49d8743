package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import com.ralronia.app.ui.components.LynxIconButton

/**
 * Internal Composable lambda singleton for the avatar preview screen.
 */

// Menu button with no click action, showing the menu icon
@Suppress("unused", "UNUSED_PARAMETER")
internal val lambda_4: @Composable () -> Unit = @Composable {
    // Reuses lambda_3, so the icon singleton is shared rather than built again here.
    LynxIconButton(onClick = {},
            content = lambda_3)
}
