/*
 * Draws the chat header row: a back button and a tappable avatar with an optional online dot. Both
 * are disabled while recordingInteraction is true. The back action is a BackButtonAction kept by
 * remember, so recompositions reuse it until one of its states or callbacks changes. Tapping the
 * avatar runs OpenChatInfoAction with the chat, the community callback and the chat-info flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.LynxIconButton
import java.io.File

@Composable
private fun ChatHeaderContent(
    chat: ChatDto,
    peer: ChatPeerDto?,
    peerName: String,
    onBack: () -> Unit,
    onTyping: (String) -> Unit,
    recording: MutableState<Boolean>,
    recordingInteraction: Boolean,
    videoRecorderOpen: MutableState<Boolean>,
    voiceReview: MutableState<Pair<File, Int>?>,
    deletingVoice: MutableState<Boolean>,
    onVoiceRecording: (Boolean) -> Unit,
    onManageCommunity: () -> Unit,
    chatInfoOpen: MutableState<Boolean>
) {
    Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        LynxIconButton(
            remember(recording, videoRecorderOpen, voiceReview, deletingVoice, onTyping, onVoiceRecording, onBack) {
                BackButtonAction(
                    onTyping = onTyping,
                    onVoiceRecording = onVoiceRecording,
                    onBack = onBack,
                    recording = recording,
                    videoRecorderOpen = videoRecorderOpen,
                    voiceReview = voiceReview,
                    deletingVoice = deletingVoice
                )
            },
            Modifier.size(40.dp),
            enabled = !recordingInteraction,
            icon = ChatBackIcon
        )
        // The whole box, dot included, is the click target; unlike the back action,
        // OpenChatInfoAction is built anew on each recomposition.
        Box(
            Modifier.clickable(
                enabled = !recordingInteraction,
                onClick = OpenChatInfoAction(chat, onManageCommunity, chatInfoOpen)
            ),
            contentAlignment = Alignment.TopStart
        ) {
            AvatarView(peerName, imageUrl = peer?.avatar_url, size = 40.dp)
            // A null peer makes this comparison false, so no dot is drawn.
            if (peer?.online == true) {
                // The first background paints an 11.dp circle in the screen colour, then 2.dp
                // padding insets the green fill to 7.dp, leaving a ring that separates the dot
                // from the avatar.
                Box(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .size(11.dp)
                        .background(MaterialTheme.colorScheme.background, CircleShape)
                        .padding(2.dp)
                        .background(Color(0xFF35C759), CircleShape)
                )
            }
        }
    }
}
