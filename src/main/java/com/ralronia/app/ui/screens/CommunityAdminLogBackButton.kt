/*
 * Renders an icon button with the auto-mirrored rounded back arrow, which flips in right-to-left
 * layouts, and calls the supplied onBack when clicked; the icon has no content description.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class CommunityAdminLogBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        androidx.compose.material3.IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Rounded.ArrowBack, null) },
        )
    }
}
