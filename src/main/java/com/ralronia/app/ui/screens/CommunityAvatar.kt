/*
 * Draws a community's avatar at 46 dp from its title and avatar URL using AvatarView.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.ui.components.AvatarView

@Composable
internal fun CommunityAvatar(group: CommunityDto) {
    AvatarView(group.title, group.avatar_url, size = 46.dp)
}
