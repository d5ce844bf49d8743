/*
 * Renders a full-width card that invites the user to create a channel or group. Tapping it only
 * calls the supplied callback, so the caller handles all creation work.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun CreateCommunityItem(onCreateCommunityChannel: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable { onCreateCommunityChannel() },
        shape = RoundedCornerShape(22.dp),
        color = MaterialTheme.colorScheme.primaryContainer
    ) {
        // ListItem lays out the headline, the supporting line and a leading groups icon, and the
        // icon has no content description.
        ListItem(
            headlineContent = { Text("Создать канал/группу") },
            supportingContent = { Text("Открытое сообщество с ссылкой-приглашением") },
            leadingContent = { Icon(Icons.Default.Groups, null) }
        )
    }
}
