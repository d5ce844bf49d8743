/*
 * Request-code button content: a thin progress spinner while busy, or else the get-code label; it
 * is declared on RowScope, so it is used inside a row.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.RequestCodeButtonContent(busy: Boolean) {
    if (busy) {
        CircularProgressIndicator(strokeWidth = 2.dp)
    } else {
        Text("Получить код")
    }
}
