/*
 * Supplies the vertical-dots menu icon tinted white, with a Russian content description, as one
 * shared lambda.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.ui.icons.LynxIcons

internal object ProfileMenuIcon {
    val menuIcon: @Composable () -> Unit = {
        Icon(LynxIcons.Default.MoreVert, "Меню", tint = Color.White)
    }
}
