/*
 * Wraps a label string in a composable that renders it as plain Text, used for filter chip labels.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CommunityAdminLogChipLabel(
    private val label: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = label)
    }
}
