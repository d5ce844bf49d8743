/*
 * Draws a 25 dp navigation icon whose tint shows whether its item is selected, and uses the label
 * as the icon's accessibility description.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

internal class HomeScreenNavIcon(
    private val selected: Boolean,
    private val icon: ImageVector,
    private val label: String,
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        // Selected icons use the theme's primary color and others use onSurfaceVariant, so the
        // tint follows the current MaterialTheme color scheme.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(25.dp),
            tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
