/*
 * Renders the calls part of the settings screen: a row that shows the current call privacy as a
 * label and opens the CALLS page, a divider, then a full-screen calls switch. The switch reads and
 * writes the shared fullScreenCalls state directly, so the composable that owns that state sees
 * each change on recomposition. Nothing in this function saves the choice anywhere.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

@Composable
fun SettingsCallsGroupContent(
    privacy: String,
    page: MutableState<SettingsPage>,
    fullScreenCalls: MutableState<Boolean>,
    context: Context,
) {
    // Tapping the row opens the CALLS page; the privacy value itself is not changed here.
    SettingsRow(LynxIcons.Outlined.Phone, LynxLocale.tr("Кто может мне звонить", "Who can call me"), privacyLabel(privacy), onClick = OpenCallsPage(page))
    SettingsDivider()
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingsIcon(LynxIcons.Outlined.Phone)
        // Weight 1f gives the text column the width left over after the icon and switch, so long
        // labels wrap instead of pushing the switch off the row.
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(LynxLocale.tr("Звонок на весь экран", "Full-screen calls"), fontWeight = FontWeight.Bold)
            Text(
                LynxLocale.tr("Показывать входящий вызов поверх экрана", "Show incoming call over the screen"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The checked value comes from fullScreenCalls, so outside changes show here too;
        // onCheckedChange only assigns the new value.
        Switch(
            checked = fullScreenCalls.value,
            onCheckedChange = { enabled ->
                fullScreenCalls.value = enabled
            },
        )
    }
}
