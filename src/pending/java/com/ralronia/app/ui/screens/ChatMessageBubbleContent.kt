/*
 * Renders the inside of one chat message bubble, stacking from top to bottom: a reply preview, the
 * sender name, the gated media body, a caption, a voice transcription, a channel comments button,
 * an edited marker, reactions, and a footer with the time and, on own messages, the delivery
 * status. Every input arrives through the constructor. invoke() must run inside composition.
 * Clicks never change the message itself: they write into the MutableState holders passed in (jump
 * target, history request, comment publication) or call the react and retry callbacks, so the
 * owning screen sees and acts on each interaction.
 */
package com.ralronia.app.ui.screens

import android.content.Context

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.ChatAppearance
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.MessageReactionDto
import com.ralronia.app.data.StoryPreviewDto
import com.ralronia.app.data.formatMessageTime
import com.ralronia.app.data.isPending
import com.ralronia.app.data.isStored
import com.ralronia.app.ui.components.LynxLinkText
import com.ralronia.app.ui.components.LynxMotion
import com.ralronia.app.ui.components.MediaPolicyGate
import com.ralronia.app.ui.components.MotionArea
import com.ralronia.app.ui.components.QuickIcons

import kotlinx.coroutines.CoroutineScope

/**
 * Holds only captured references. The MutableState objects are the caller's own instances, so a
 * write here, such as to jumpTargetId or commentPublication, is visible to whatever else reads
 * that state. invoke() reads the fields again on each recomposition.
 */
private class ChatMessageBubbleContent(private val emojiOnly: Boolean, private val message: MessageDto, private val singleMedia: Boolean, private val chat: ChatDto, private val mine: Boolean, private val onOpenProfile: (String) -> Unit, private val jumpTargetId: MutableState<Long>, private val historyRequestedFor: MutableState<Long>, private val peerName: String, private val mediaRatio: MutableFloatState, private val openedStoryPreview: MutableState<StoryPreviewDto?>, private val appearance: ChatAppearance, private val transcribing: MutableState<Long?>, private val uiScope: CoroutineScope, private val transcriptions: MutableState<Map<Long, String>>, private val transcriptionExpanded: MutableState<Set<Long>>, private val context: Context, private val transcriptionError: MutableState<String?>, private val activeRoundAudioId: MutableState<Long?>, private val silentRoundId: State<Long?>, private val roundVideoOpen: MutableState<MessageDto?>, private val recordingInteraction: Boolean, private val foreground: State<Boolean>, private val readyRounds: MutableState<Set<Long>>, private val messages: List<MessageDto>, private val index: Int, private val attachmentViewer: MutableState<Pair<MessageDto, Int>?>, private val sharedMediaMessages: List<MessageDto>, private val mediaViewerIndex: MutableState<Int?>, private val commentPublication: MutableState<MessageDto?>, private val onReactMessage: (Long, String) -> Unit, private val onRetryMessage: (MessageDto) -> Unit) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
        // Emoji-only, video and single-media bubbles get a 2dp inset on every side so the content
        // nearly fills the bubble. All other bubbles get 11dp horizontally and 5dp vertically.
        Column(
            modifier = Modifier.padding(horizontal = if (emojiOnly || message.kind == "video" || singleMedia) 2.dp else 11.dp, vertical = if (emojiOnly || message.kind == "video" || singleMedia) 2.dp else 5.dp),
        ) {
            message.reply_to?.let { reply ->
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 5.dp).clickable {
                        // The same quoted-message id goes into both jumpTargetId and
                        // historyRequestedFor, so anything observing the two states receives one
                        // consistent target from a single tap.
                        val targetId = reply.id
                        jumpTargetId.value = targetId
                        historyRequestedFor.value = targetId
                    },
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.surface.copy(alpha = 0.24f),
                ) { ReplyPreviewContent(reply) }
            }
            // The sender line appears only for other people's messages in community chats. If the
            // sender or its display_name is null, orEmpty still renders a Text, just an empty one.
            if (chat.isCommunity && !mine) {
                Text(
                    text = message.sender?.display_name.orEmpty(),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // The body is handed to MediaPolicyGate as its content lambda, together with this
            // message and chat, so whether MediaPolicyContent is shown is decided inside the gate.
            // Most of the shared media and transcription state is only passed through here.
            MediaPolicyGate(message = message, chat = chat) {
                MediaPolicyContent(
                    mine = mine,
                    peerName = peerName,
                    mediaRatio = mediaRatio,
                    openedStoryPreview = openedStoryPreview,
                    emojiOnly = emojiOnly,
                    appearance = appearance,
                    onOpenProfile = onOpenProfile,
                    transcribing = transcribing,
                    uiScope = uiScope,
                    transcriptions = transcriptions,
                    transcriptionExpanded = transcriptionExpanded,
                    context = context,
                    transcriptionError = transcriptionError,
                    activeRoundAudioId = activeRoundAudioId,
                    silentRoundId = silentRoundId,
                    roundVideoOpen = roundVideoOpen,
                    recordingInteraction = recordingInteraction,
                    foreground = foreground,
                    readyRounds = readyRounds,
                    messages = messages,
                    index = index,
                    attachmentViewer = attachmentViewer,
                    sharedMediaMessages = sharedMediaMessages,
                    mediaViewerIndex = mediaViewerIndex,
                )
            }
            // A caption under the media is drawn only for the photo and media_video kinds, and
            // only when the text has non-whitespace characters. Mention taps reuse onOpenProfile.
            if (message.kind in setOf("photo", "media_video") && message.text.isNotBlank()) {
                LynxLinkText(
                    text = message.text,
                    modifier = Modifier.padding(top = 8.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    onMentionClick = onOpenProfile,
                )
            }
            // The transcription shows only for voice messages whose id is in
            // transcriptionExpanded. It enters with a 180ms expand plus a 140ms fade and leaves
            // with a 140ms shrink and fade, all timed through LynxMotion for the Messages area.
            AnimatedVisibility(
                visible = message.kind == "voice" && transcriptionExpanded.value.contains(message.id),
                enter = expandVertically(LynxMotion.spec(180, MotionArea.Messages)) + fadeIn(LynxMotion.spec(140, MotionArea.Messages)),
                exit = shrinkVertically(LynxMotion.spec(140, MotionArea.Messages)) + fadeOut(LynxMotion.spec(140, MotionArea.Messages)),
            ) { VoiceTranscription(message, transcriptions, mine) }
            // The comments button appears only in channel chats, for messages that isStored
            // accepts and whose kind is not deleted. Tapping it publishes this message into
            // commentPublication for the screen to act on.
            if (chat.kind == "channel" && isStored(message) && message.kind != "deleted") {
                TextButton(onClick = {
                    commentPublication.value = message
                }, modifier = Modifier.fillMaxWidth()) {
                    ChannelCommentsLabel() }
            }
            // The edited label depends only on edited_at being non-null, whatever the message
            // kind.
            if (message.edited_at != null) Text("изменено", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            if (message.reactions.isNotEmpty()) {
                FlowRow(modifier = Modifier.padding(top = 5.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    message.reactions.forEach(fun(it: MessageReactionDto) {
                        // The count is appended only when it is above one. For example, emoji E
                        // with count 3 gives "E 3", while counts of 1 or 0 show just "E".
                        val label = if (it.count > 1) "${it.emoji} ${it.count}" else it.emoji
                        // Tapping an existing reaction calls onReactMessage with the message id
                        // and that same emoji, so the same callback serves every chip.
                        TextButton(onClick = { onReactMessage(message.id, it.emoji) }, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)) { Text(text = label, style = MaterialTheme.typography.labelSmall) }
                    })
                }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = 3.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                // Keying remember on created_at means formatMessageTime runs again only when the
                // timestamp changes, not on every recomposition.
                val time = remember(message.created_at) { formatMessageTime(message.created_at) }
                // A blank formatted time leaves no Text at all, so the status marker then sits
                // alone at the end of the row.
                if (time.isNotBlank()) Text(text = time, modifier = Modifier.padding(end = 3.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                // Delivery status is shown only on the user's own messages, and the branches are
                // checked in priority order. A failed status wins over pending, and read wins over
                // delivered when both timestamps are set.
                if (mine) {
                    // The retry label is the only clickable status. It passes the whole message to
                    // onRetryMessage, and nothing here changes local_status.
                    if (message.local_status == "failed") {
                        Text(
                            text = "Повторить",
                            modifier = Modifier.clickable { onRetryMessage(message) },
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    } else if (message.isPending || message.local_status == "sending") {
                        // Either isPending or a local_status of "sending" selects the pending
                        // glyph.
                        Text("◷", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    } else if (message.read_at != null) {
                        // The read state uses the QuickIcons.Read icon tinted primary.
                        Icon(
                            imageVector = QuickIcons.Read,
                            contentDescription = "Прочитано",
                            modifier = Modifier.size(17.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    } else if (message.delivered_at != null) {
                        // The delivered state uses the same icon as the read state and differs
                        // from it only by the onSurfaceVariant tint.
                        Icon(
                            imageVector = QuickIcons.Read,
                            contentDescription = "Доставлено",
                            modifier = Modifier.size(17.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    } else {
                        // The single check is the fallback for an own message that is not failed
                        // or pending and has neither read_at nor delivered_at set.
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = "Принято сервером",
                            modifier = Modifier.size(17.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
