/*
 * Draws a peer's 46 dp avatar, labelled by the display name or by the username when the display
 * name is blank.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.ui.components.AvatarView

@Composable
private fun PeerAvatarContent(u: ChatPeerDto) {
    AvatarView(u.display_name.ifBlank { u.username }, u.avatar_url, 46.dp)
}
