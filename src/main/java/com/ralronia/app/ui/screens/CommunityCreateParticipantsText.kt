/*
 * Shows how many participant ids are selected; since they are held in a set, a repeated id counts
 * once.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun CommunityCreateParticipantsText(selected: MutableState<Set<Long>>) {
    Text(
        "Выбранных участников: ${selected.value.size}. Вы станете владельцем и сможете назначить администраторов.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
