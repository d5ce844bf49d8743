/*
 * Shows a row of two single-select chips that switch the shared kind state between "group" and
 * "channel". A chip is drawn as selected only when kind holds exactly its string, so any other
 * value leaves both unselected. Tapping a chip writes its string, and the caller reads kind.value
 * later.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

@Composable
private fun CommunityCreateChips(kind: MutableState<String>) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Both icons have no content description, so the label text is what accessibility services
        // announce.
        FilterChip(
            selected = kind.value == "group",
            onClick = { kind.value = "group" },
            label = { Text("Группа") },
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
            shape = CircleShape,
        )
        FilterChip(
            selected = kind.value == "channel",
            onClick = { kind.value = "channel" },
            label = { Text("Канал") },
            leadingIcon = { Icon(Icons.Default.Notifications, contentDescription = null) },
            shape = CircleShape,
        )
    }
}
