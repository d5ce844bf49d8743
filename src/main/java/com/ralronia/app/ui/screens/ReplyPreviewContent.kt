/*
 * Draws the reply banner above the composer: a reply icon, a bold label with a one-line preview of
 * the target message, and a close button. Pressing close passes null to setReplyTarget together
 * with replyTarget.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.MessageDto
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.icons.LynxIcons

import java.io.File

import kotlin.Pair

internal class ReplyPreviewContent(
    private val recordingInteraction: Boolean,
    private val recording: MutableState<Boolean>,
    private val videoRecorderOpen: MutableState<Boolean>,
    private val voiceReview: MutableState<Pair<File, Int>?>,
    private val deletingVoice: MutableState<Boolean>,
    private val replyTarget: MutableState<MessageDto?>,
    private val target: MessageDto,
) {
    @Composable
operator fun invoke() {
            Row(
             modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(LynxIcons.Default.reply, null, tint = MaterialTheme.colorScheme.primary)
            // weight(1f) gives the text column all the width left between the two icons, which
            // keeps the close button on screen when the preview is long.
            Column(Modifier.weight(1f).padding(start = 8.dp)) {
                Text("Ответ", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                // Blank text falls back by kind: a voice message with empty text shows the voice
                // label, and any other blank message shows the media label.
                Text(
                    text = target.text.ifBlank { if (target.kind == "voice") "Голосовое сообщение" else "Медиа" },
                    maxLines = 1
                )
            }
            // The button is disabled while recordingInteraction is true, so the reply target
            // cannot be cleared during that interaction.
            LynxIconButton(
                onClick = {
                        setReplyTarget(replyTarget, null)
                },
             enabled = !recordingInteraction,
            icon = { Icon(LynxIcons.Default.close, contentDescription = null) }
            )
        }
    }
}
