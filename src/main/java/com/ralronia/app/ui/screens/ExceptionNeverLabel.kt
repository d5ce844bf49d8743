/*
 * Row label for the "never" exception option; it is bold only while the shared mode equals exactly
 * "never", so it follows the selection.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.ExceptionNeverLabel(exceptionMode: MutableState<String>) {
    Text("Никогда", fontWeight = if (exceptionMode.value == "never") FontWeight.Bold else FontWeight.Normal)
}
