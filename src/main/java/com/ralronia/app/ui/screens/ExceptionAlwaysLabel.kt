/*
 * Row label for the "always" exception option; it is bold only while the shared mode equals
 * exactly "always", so it follows the selection.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.ExceptionAlwaysLabel(exceptionMode: MutableState<String>) {
    Text("Всегда", fontWeight = if (exceptionMode.value == "always") FontWeight.Bold else FontWeight.Normal)
}
