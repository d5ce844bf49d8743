/*
 * Supplies a composable back button that draws a rounded, auto-mirrored arrow icon and calls
 * onBack when tapped.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ralronia.app.ui.components.LynxIconButton

internal class CommunityManagementBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The null content description gives the icon no label of its own.
        LynxIconButton(onBack, content = { Icon(Icons.AutoMirrored.Rounded.ArrowBack, null) })
    }
}
