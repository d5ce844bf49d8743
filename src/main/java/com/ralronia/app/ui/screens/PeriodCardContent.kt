/*
 * Draws one clickable row inside a column that shows the inactivity period from the given security
 * settings. Tapping it only sets the shared sheet flag, so the caller must show the picker and
 * manage the busy flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralronia.app.data.SecuritySettingsDto

/**
 * Declared on ColumnScope, so it can only be placed inside a Column. The caller owns both state
 * holders, and this code reads busy and writes periodSheet directly.
 */
@Composable
fun ColumnScope.PeriodCardContent(
    busy: MutableState<Boolean>,
    periodSheet: MutableState<Boolean>,
    current: SecuritySettingsDto
) {
    ListItem(
        // Opens the inactivity period picker sheet
        modifier = Modifier.clickable(enabled = !busy.value, onClick = remember { { periodSheet.value = true } }),
        leadingContent = { Icon(Icons.Outlined.Timer, null, tint = MaterialTheme.colorScheme.primary) },
        headlineContent = { Text("Период бездействия") },
        trailingContent = { Text(periodLabel(current.inactive_months), color = MaterialTheme.colorScheme.primary) },
    )
}
