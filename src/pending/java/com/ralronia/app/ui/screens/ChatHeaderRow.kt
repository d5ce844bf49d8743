/*
 * Draws the chat header as a clickable row holding a verified name and an animated status line.
 * For communities, the verification, entity kind and id come from the chat, and otherwise from
 * peer. A click is ignored while recordingInteraction disables the row or recordingBlocked reports
 * a block; otherwise it calls onManageCommunity or sets chatInfoOpen, the same branch
 * ChatInfoClick uses. The status line picks typing, then recording, then headerStatus, and
 * animates whenever its inputs change.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.ui.components.VerifiedName
import java.io.File

internal class ChatHeaderRow(
  private val recordingInteraction: Boolean,
  private val chat: ChatDto,
  private val onManageCommunity: () -> Unit,
  private val recording: MutableState<Boolean>,
  private val videoRecorderOpen: MutableState<Boolean>,
  private val voiceReview: MutableState<Pair<File, Int>?>,
  private val deletingVoice: MutableState<Boolean>,
  private val chatInfoOpen: MutableState<Boolean>,
  private val peer: ChatPeerDto?,
  private val peerName: String,
  private val peerTyping: Boolean,
  private val activityKind: String,
  private val peerVoiceRecording: Boolean,
  private val headerStatus: String,
) {
  @Composable
  operator fun invoke() {
    // A null peer gives an empty verification through orEmpty.
    val verification = if (chat.isCommunity) chat.verification else peer?.verification.orEmpty()
    val entityKind = if (chat.isCommunity) "community" else "user"
    // Communities without a group id fall back to the negated chat id
    val entityId = if (chat.isCommunity) chat.group_id ?: -chat.id else peer?.id ?: 0L
  // This handler checks recordingBlocked on every tap, so it does nothing when that returns true
  // even if the row is enabled; for example, an unblocked one-to-one chat just sets chatInfoOpen
  // to true.
  val onInfoClick = {
    if (!recordingBlocked(recording, videoRecorderOpen, voiceReview, deletingVoice)) {
      if (chat.isCommunity) {
        onManageCommunity()
      } else {
        chatInfoOpen.value = true
      }
    }
  }
        // The clickable is switched off outright while recordingInteraction is true, which adds a
        // second gate before onInfoClick's own check.
        Row(
          modifier = Modifier
            .clickable(
              enabled = !recordingInteraction,
              onClick = onInfoClick,
            ),
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.Start,
        ) {
            Column(
              modifier = Modifier.fillMaxWidth(),
              horizontalAlignment = Alignment.CenterHorizontally,
            ) {
              // The name is kept to one centred, ellipsized line; a one-to-one chat with no peer
              // passes entityId 0.
              VerifiedName(
                display = peerName,
                verification = verification,
                entityKind = entityKind,
                entityId = entityId,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                  .fillMaxWidth(),
              )
              // Either the peer flag or an activityKind of typing counts as typing.
              val typing = peerTyping || activityKind == "typing"
              // Video recording activity also maps to the voice-note label shown below.
              val voiceRecording = peerVoiceRecording || activityKind in setOf("voice_recording", "video_recording")
              // Packing all three values into a Triple makes AnimatedContent transition when any
              // of them changes, even one hidden behind a higher-priority state.
              val status = Triple(typing, voiceRecording, headerStatus)
        // The status line keeps a fixed height of 24sp converted to dp at the current density,
        // whichever text is shown.
        val lineHeightDp = with(LocalDensity.current) { 24.sp.toDp() }
              AnimatedContent(
                targetState = status,
                transitionSpec = ChatStatusTransitionSpec,
                modifier = Modifier
                  .fillMaxWidth()
                  .height(lineHeightDp),
                contentAlignment = Alignment.Center,
                label = "chatStatus",
              ) { target ->
                val (showTyping, showRecording, fallback) = target
                // Typing outranks recording: with both true, "typing..." is shown, and
                // headerStatus appears only when neither holds.
                when {
                  showTyping -> ChatHeaderStatusText(
                    text = "typing...",
                    modifier = Modifier.fillMaxWidth(),
                  )
                  showRecording -> ChatHeaderStatusText(
                    text = "Recording voice note...",
                    modifier = Modifier.fillMaxWidth(),
                  )
                  else -> ChatHeaderStatusText(
                    text = fallback,
                    modifier = Modifier.fillMaxWidth(),
                  )
                }
              }
            }
        }
  }
}
