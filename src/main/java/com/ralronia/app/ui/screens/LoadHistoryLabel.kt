/*
 * Shows fixed caption text that starts with a down-arrow character; it can be called only within a
 * RowScope.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.LoadHistoryLabel() {
    Text("↓ Загрузить историю")
}
