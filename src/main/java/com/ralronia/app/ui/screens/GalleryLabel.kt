/*
 * Shows fixed Russian caption text; the RowScope receiver limits callers to Row-scoped content.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.GalleryLabel() {
    Text("Галерея")
}
