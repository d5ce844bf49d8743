/*
 * Draws the chat header's status line from a triple of typing flag, in-call flag and status text.
 * When either flag is set it shows an animated indicator beside the text in the primary colour;
 * otherwise it shows the plain text, green only when the peer reports online. The triple shares
 * its type with ChatStatusTransform, so the two fit one AnimatedContent.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.ui.components.TypingDots
import com.ralronia.app.ui.components.VoiceActivityWave

internal class ChatStatusContent(
    private val peer: ChatPeerDto?,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        state: Triple<Boolean, Boolean, String>,
    ) {
        // The order is fixed: first is typing, second is in call, and the third text is shown in
        // both branches.
        val (peerTyping, peerInCall, status) = state
        if (peerTyping || peerInCall) {
            Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                // Being in a call wins over typing, so a state of (true, true, text) shows the
                // voice wave, not the dots.
                if (peerInCall) {
                    VoiceActivityWave(color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(end = 6.dp))
                } else {
                    TypingDots(color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(end = 6.dp))
                }
                Text(status, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        } else {
            Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    status,
                    color = if (peer?.online == true) Color(0xFF35C759) else MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
