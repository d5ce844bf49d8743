/*
 * Fills a dropdown with a heading and one item for each fixed story duration in hours. Picking an
 * item stores its value in the shared state and closes the menu in the same step.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.ui.components.LynxMenuItem

@Composable
internal fun ColumnScope.HoursDropdownContent(
    hours: MutableIntState,
    durationMenu: MutableState<Boolean>,
) {
    Text(
        "Как долго история будет видна",
        modifier = Modifier.padding(12.dp),
    )
    // Only these four values are offered, so if hours holds any other number, no item shows as
    // selected.
    listOf(6, 12, 24, 48).forEach { value ->
        LynxMenuItem(
            text = { Text("$value ч") },
            selected = hours.intValue == value,
            onClick = {
                hours.intValue = value
                durationMenu.value = false
            },
        )
    }
}
