/*
 * Renders an auto-mirrored back arrow, which flips in right-to-left layouts, inside
 * LynxIconButton; each tap calls onBack directly.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ralronia.app.ui.components.LynxIconButton

@Composable
fun BackButton(onBack: () -> Unit) {
    LynxIconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Назад")
    }
}
