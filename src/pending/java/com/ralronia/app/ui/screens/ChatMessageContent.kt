/*
 * Draws the body of one chat message, picking a layout from message.kind: photos, full videos,
 * round videos, voice notes, deleted markers, story-linked messages and plain text. Taps never
 * navigate directly; they write into the state holders passed to the constructor
 * (attachmentViewer, mediaViewerIndex, roundVideoOpen, activeRoundAudioId, openedStoryPreview), so
 * the hosting screen reacts to them. mediaRatio is both read and written: images and full videos
 * store their aspect once loaded, so the bubble resizes after media arrives. Round-video playback
 * is decided from the shared audio, silent, foreground and open-round states, so at most one round
 * is audible.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralronia.app.data.ChatAppearance
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.PowerSavingPrefs
import com.ralronia.app.data.StoryPreviewDto
import com.ralronia.app.data.attachments
import com.ralronia.app.ui.components.LynxLinkText
import com.ralronia.app.ui.components.LynxPhotoGrid
import com.ralronia.app.ui.components.VoiceBubble
import kotlinx.coroutines.CoroutineScope

// Owns one message's media/text body inside the chat list.
internal class ChatMessageContent(
    private val mine: Boolean,
    private val peerName: String,
    private val mediaRatio: MutableFloatState,
    private val openedStoryPreview: MutableState<StoryPreviewDto?>,
    private val emojiOnly: Boolean,
    private val appearance: ChatAppearance,
    private val onOpenProfile: (String) -> Unit,
    private val transcribing: MutableState<Long?>,
    private val uiScope: CoroutineScope,
    private val transcriptions: MutableState<Map<Long, String>>,
    private val transcriptionExpanded: MutableState<Set<Long>>,
    private val context: Context,
    private val transcriptionError: MutableState<String?>,
    private val activeRoundAudioId: MutableState<Long?>,
    private val silentRoundId: State<Long?>,
    private val roundVideoOpen: MutableState<MessageDto?>,
    private val recordingInteraction: Boolean,
    private val foreground: State<Boolean>,
    private val readyRounds: MutableState<Set<Long>>,
    private val messages: List<MessageDto>,
    private val index: Int,
    private val attachmentViewer: MutableState<Pair<MessageDto, Int>?>,
    private val sharedMediaMessages: List<MessageDto>,
    private val mediaViewerIndex: MutableState<Int?>
) {
    /**
     * Must run inside composition. Reading the State values passed in makes this recompose when
     * the screen changes them.
     */
    @Composable
    fun Content(message: MessageDto) {
        // Any kind not listed, including plain text, falls to the else branch. It renders the text
        // at 42sp with 46sp line height when emojiOnly, otherwise at appearance.fontSp with 1.42x
        // line height.
        when (message.kind) {
            "photo" -> {
                // More than one attachment goes to the grid, and a tap records which message and
                // position were chosen. A single photo with a blank URL gets a placeholder
                // instead.
                if (attachments(message).size > 1) {
                    LynxPhotoGrid(
                        items = attachments(message),
                        onOpen = { position -> attachmentViewer.value = message to position },
                        modifier = Modifier.fillMaxWidth()
                    )
                } else if (message.media_url.isBlank()) {
                    // An empty 180dp rounded placeholder keeps the bubble's height when there is
                    // no URL to load.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp),
                        shape = RoundedCornerShape(14.dp),
                        color = MaterialTheme.colorScheme.surfaceContainerHighest,
                        content = {}
                    )
                } else {
                    // The height comes from mediaRatio, which starts at whatever the caller gave
                    // and is replaced once the image reports its real size.
                    AsyncImage(
                        model = message.media_url,
                        contentDescription = "Фото",
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(mediaRatio.floatValue)
                            .clip(RoundedCornerShape(14.dp))
                            .clickable {
                                // The viewer index is this message's position in
                                // sharedMediaMessages. When the message is not in that list,
                                // indexOfFirst gives -1, and takeIf turns it into null.
                                mediaViewerIndex.value = sharedMediaMessages
                                    .indexOfFirst { it.id == message.id }
                                    .takeIf { it >= 0 }
                            },
                        contentScale = ContentScale.Fit,
                        onSuccess = { state ->
                            val size = state.painter.intrinsicSize
                            if (size.width > 0f && size.height > 0f) {
                                // The zero check guards the division. It also keeps the ratio
                                // positive, which aspectRatio requires. For example, a 1200x800
                                // image stores 1.5.
                                mediaRatio.floatValue = size.width / size.height
                            }
                        }
                    )
                }
            }
            "media_video" -> {
                // The wrapping Box and the bubble's own onOpen both run the same lookup, so a tap
                // opens the viewer whichever of them handles it.
                Box(
                    modifier = Modifier.clickable {
                        // Same lookup as for photos: the position in sharedMediaMessages, or null
                        // when the message is absent.
                        mediaViewerIndex.value = sharedMediaMessages
                            .indexOfFirst { it.id == message.id }
                            .takeIf { it >= 0 }
                    }
                ) {
                    // onRatio lets the video report its aspect into the shared mediaRatio, just as
                    // the photo branch does on load.
                    MediaVideoBubble(
                        url = message.media_url,
                        status = message.local_status,
                        onOpen = {
                            mediaViewerIndex.value = sharedMediaMessages
                                .indexOfFirst { it.id == message.id }
                                .takeIf { it >= 0 }
                        },
                        onRatio = { mediaRatio.floatValue = it }
                    )
                }
            }
            "video" -> Box(
                modifier = Modifier
                    .semantics {
                        // Marks the round as selected for accessibility when it is the audible
                        // round or the silently playing one.
                        selected = activeRoundAudioId.value == message.id || silentRoundId.value == message.id
                    }
                    .clickable {
                        // Tap opens this round video.
                        roundVideoOpen.value = message
                    }
            ) {
                // Plays only in the foreground, when no recording gesture is active and no round
                // is open full-screen. The round must be the audible one, or, when nothing is
                // audible and decorative motion is allowed, the silent one. onReady adds the id to
                // a Set, so repeated calls change nothing.
                VideoMessageBubble(
                    url = message.media_url,
                    status = message.local_status,
                    playing = foreground.value && !recordingInteraction && roundVideoOpen.value == null && ((activeRoundAudioId.value == message.id) || (
                        activeRoundAudioId.value == null && !PowerSavingPrefs.current.disableDecorativeMotion && silentRoundId.value == message.id
                    )),
                    audible = activeRoundAudioId.value == message.id,
                    onReady = { readyRounds.value = readyRounds.value + message.id },
                    onTap = {
                        activeRoundAudioId.value = if (activeRoundAudioId.value == message.id) {
                            // Tapping the round that is already audible clears the selection,
                            // which silences it.
                            null
                        } else {
                            // Otherwise the id of the list entry at index becomes audible. If
                            // index is out of range, this message's own id is used.
                            messages.getOrNull(index)?.id ?: message.id
                        }
                    }
                )
            }
            "voice" -> VoiceBubble(
                url = message.media_url,
                durationMs = message.duration_ms,
                local = message.local_status,
                key = message.media_id?.toString() ?: message.id.toString(),
                mine = mine,
                senderName = message.sender?.display_name
                    ?.let { name -> if (name.isBlank()) message.sender?.username else name }
                    ?: peerName
            ) {
                // The sender name above uses display_name, then username if display_name is blank,
                // then peerName if either is null. The transcript below shares transcription
                // state, the coroutine scope and the error holder with the screen.
                VoiceTranscript(
                    message,
                    transcribing,
                    uiScope,
                    transcriptions,
                    transcriptionExpanded,
                    context,
                    transcriptionError,
                    mine
                )
            }
            "deleted" -> Text(
                "Сообщение удалено",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = appearance.fontSp.sp
            )
            "story_reply", "story_share", "story_reaction" -> {
                // A missing story shows a fixed label instead of the preview. Tapping a preview
                // stores the story for the screen to open. The preview gets 7dp of bottom padding
                // only when text follows it.
                message.story?.let { story ->
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = if (message.text.isBlank()) 0.dp else 7.dp)
                            .clickable(onClick = { openedStoryPreview.value = story }),
                        shape = RoundedCornerShape(14.dp),
                        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.38f),
                        content = { StoryPreviewBody(story) }
                    )
                } ?: Text(
                    "История недоступна",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Caption text is drawn only when it is not blank, so a story message may show
                // just its preview.
                if (message.text.isNotBlank()) {
                    // Reactions always use 32sp with 36sp line height, as do emoji-only captions.
                    // Other text uses appearance.fontSp with 1.42x line height; for example, 16
                    // gives 22.72sp.
                    LynxLinkText(
                        message.text,
                        fontSize = if (message.kind == "story_reaction") 32.sp else if (emojiOnly) 32.sp else appearance.fontSp.sp,
                        lineHeight = if (message.kind == "story_reaction") 36.sp else if (emojiOnly) 36.sp else (appearance.fontSp * 1.42f).sp,
                        onOpenProfile = onOpenProfile
                    )
                }
            }
            else -> LynxLinkText(
                message.text,
                fontSize = if (emojiOnly) 42.sp else appearance.fontSp.sp,
                lineHeight = if (emojiOnly) 46.sp else (appearance.fontSp * 1.42f).sp,
                onOpenProfile = onOpenProfile
            )
        }
    }
}
