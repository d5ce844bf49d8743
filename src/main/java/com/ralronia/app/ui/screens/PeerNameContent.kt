/*
 * Shows a peer's bold name with its verification, using the username when the display name is
 * blank.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.ui.components.VerifiedName

@Composable
private fun PeerNameContent(u: ChatPeerDto) {
    VerifiedName(u.display_name.ifBlank { u.username }, u.verification, "user", u.id, fontWeight = FontWeight.Bold)
}
