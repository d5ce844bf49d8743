/*
 * Shows the handle on one ellipsized line: username user1 with status away reads @user1 • away,
 * and a blank status leaves just @user1.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.material3.Text
import com.ralronia.app.data.ChatPeerDto

@Composable
private fun PeerHandleContent(u: ChatPeerDto) {
    Text("@${u.username}${u.status_text.takeIf { it.isNotBlank() }?.let { " • $it" }.orEmpty()}", maxLines = 1, overflow = TextOverflow.Ellipsis)
}
