/*
 * Renders fixed Russian caption text in white; it can be called only where a RowScope receiver is
 * in scope.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun RowScope.DoneLabel() {
    Text("Готово", color = Color.White)
}
