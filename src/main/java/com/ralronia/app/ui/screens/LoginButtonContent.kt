/*
 * Fills a login button's row with a spinner while busy, or with a bold text label otherwise.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class LoginButtonContent(private val busy: Boolean) {
    @Composable
    operator fun RowScope.invoke() {
        // The busy flag is fixed at construction, so a new instance is needed when it changes.
        if (busy) {
            CircularProgressIndicator(color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
        } else {
            Text(text = "Войти", fontWeight = FontWeight.Bold)
        }
    }
}
