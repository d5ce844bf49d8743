/*
 * Account-creation button content: a thin progress spinner while busy, or else the create-Lynx-ID
 * label; it extends RowScope, so it sits inside a row.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
private fun RowScope.LynxIdButtonContent(busy: Boolean) {
    if (busy) {
        CircularProgressIndicator(strokeWidth = 2.dp)
    } else {
        Text("Создать Lynx ID")
    }
}
