/*
 * Renders a community's kind label and member count, with its description on a third line when it
 * is not blank.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.ralronia.app.data.CommunityDto

@Composable
internal fun CommunitySubtitle(group: CommunityDto) {
    Text(
        "${if (group.kind == "channel") "Канал" else "Группа"} · ${group.member_count} участников${group.description.takeIf { it.isNotBlank() }?.let { "\n$it" }.orEmpty()}",
        maxLines = 3,
        overflow = TextOverflow.Ellipsis
    )
}
