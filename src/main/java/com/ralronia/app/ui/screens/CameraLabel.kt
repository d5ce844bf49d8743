/*
 * Shows fixed Russian caption text; the RowScope receiver means it can only be called inside
 * Row-scoped content.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.CameraLabel() {
    Text("Камера")
}
