/*
 * Fills a confirm button's row: a thin spinner replaces the text label while busy is true, and
 * only the label shows otherwise.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.RegisterButtonContent(busy: Boolean) {
    if (busy) {
        CircularProgressIndicator(strokeWidth = 2.dp)
    } else {
        Text("Подтвердить")
    }
}
