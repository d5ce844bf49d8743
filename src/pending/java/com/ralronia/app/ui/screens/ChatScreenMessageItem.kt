/*
 * Draws one row of a chat message list: a call card or a sized, coloured bubble, plus a selection
 * check overlay while any message is selected. ChatScreenMessageItem is built once with the
 * screen's shared state holders and callbacks, and is then invoked per lazy-list index. Each call
 * reads those holders and writes user actions back into them: reply target, action menu message,
 * selection set, viewers, transcriptions and round playback. No other part of the program is
 * called directly, except the repository call for voice transcription on the given coroutine
 * scope. Per-message animation state is remembered under the message id, so it follows the message
 * rather than the list slot.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralronia.app.App
import com.ralronia.app.R
import com.ralronia.app.data.ChatAppearance
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.StoryPreviewDto
import com.ralronia.app.data.attachments
import com.ralronia.app.data.bubbleShape
import com.ralronia.app.data.isPending
import com.ralronia.app.data.isStored
import com.ralronia.app.ui.components.LynxMotion
import com.ralronia.app.ui.components.MotionArea
import com.ralronia.app.ui.components.MessageSelectionCheck
import com.ralronia.app.ui.components.lynxMessageLongPress
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own beyond the constructor references. Every MutableState passed in is
 * shared with the caller and other rows, so a write here, such as to selectedIds or replyTarget,
 * is seen by the whole screen on the next recomposition.
 */
internal class ChatScreenMessageItem(
    private val messages: List<MessageDto>,
    private val myUserId: Long?,
    private val appearance: ChatAppearance,
    private val hiddenIds: MutableState<Set<Long>>,
    private val selectedIds: MutableState<Set<Long>>,
    private val chatPaneWidth: MutableState<Dp>,
    private val peerName: String,
    private val onStartCall: (String) -> Unit,
    private val haptic: HapticFeedback,
    private val replyTarget: MutableState<MessageDto?>,
    private val keyboard: SoftwareKeyboardController?,
    private val emojiOpen: MutableState<Boolean>,
    private val actionMessage: MutableState<MessageDto?>,
    private val batchBusy: MutableState<Boolean>,
    private val batchRequestId: MutableState<String?>,
    private val chat: ChatDto?,
    private val onOpenProfile: (String) -> Unit,
    private val jumpTargetId: MutableState<Long?>,
    private val historyRequestedFor: MutableState<Long?>,
    private val openedStoryPreview: MutableState<StoryPreviewDto?>,
    private val transcribing: MutableState<Long?>,
    private val uiScope: CoroutineScope,
    private val transcriptions: MutableState<Map<Long, String>>,
    private val transcriptionExpanded: MutableState<Set<Long>>,
    private val context: Context,
    private val transcriptionError: MutableState<String?>,
    private val activeRoundAudioId: MutableState<Long?>,
    private val silentRoundId: State<Long>,
    private val roundVideoOpen: MutableState<MessageDto?>,
    private val recordingInteraction: Boolean,
    private val foreground: State<Boolean>,
    private val readyRounds: MutableState<Set<Long>>,
    private val attachmentViewer: MutableState<Pair<MessageDto, Int>?>,
    private val sharedMediaMessages: List<MessageDto>,
    private val mediaViewerIndex: MutableState<Int?>,
    private val commentPublication: MutableState<MessageDto?>,
    private val onReactMessage: (Long, String) -> Unit,
    private val onRetryMessage: (MessageDto) -> Unit
) {
    // Composes the row for messages[index] and returns without emitting anything for deleted or
    // hidden messages. The scope argument is not read in this body.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
                // Indexing throws if index is outside messages, so the caller must pass an index
                // from the same list this object was built with.
                val m = messages[index]
                // An early return here emits no layout, so a hidden or deleted message takes zero
                // height in the list.
                if (m.kind == "deleted" || hiddenIds.value.contains(m.id)) return
                val mine = m.sender_id == myUserId
                // Starts at 0.75 for photos and 16/9 otherwise. The state is handed to
                // MessageBubbleContent as a mutable holder, so bubbleWidth below follows whatever
                // ratio it holds. Keying on m.id keeps the value with the message when rows shift.
                val mediaRatio = remember(m.id) { mutableFloatStateOf(if (m.kind == "photo") 0.75f else 16f / 9f) }
                // && binds tighter than ||, so this reads as (photo with at most one attachment)
                // or media_video; a photo album with two or more attachments is not a tile.
                val mediaTile = m.kind == "photo" && attachments(m).size <= 1 || m.kind == "media_video"
                // While any message is selected, every row animates a 40dp start padding to make
                // room for the selection check drawn by the overlay at the end of this method.
                val selectionGutter by animateDpAsState(
                    if (selectedIds.value.isNotEmpty()) 40.dp else 0.dp,
                    LynxMotion.spec(160, MotionArea.Messages),
                    label = "selectionGutter",
                )
                // Subtracts 16dp and the gutter from the pane width, then scales by the appearance
                // fraction capped at 0.85, with a 48dp floor. Example: pane 400dp, gutter 0,
                // fraction 0.9 gives 384dp × 0.85 = 326.4dp.
                val availableBubble = ((chatPaneWidth.value - 16.dp - selectionGutter) * appearance.bubbleWidthFraction.coerceAtMost(0.85f)).coerceAtLeast(48.dp)
                // Media is capped at 360dp times its ratio. With 326.4dp available, a 0.75 photo
                // gets min(326.4, 270) = 270dp, while a 16/9 video (cap about 640dp) gets the full
                // 326.4dp.
                val bubbleWidth = minOf(availableBubble, 360.dp * mediaRatio.floatValue)
                val emojiOnly = m.kind == "text" && isEmojiOnlyText(m.text)
                // Starts false only for messages isStored reports as not stored; those begin
                // invisible and slightly shrunk, and then animate once the effect below flips this
                // to true.
                val storedState = remember(m.id) { mutableStateOf(isStored(m)) }
                // Fades a freshly shown message in once it has been composed
                LaunchedEffect(m.id) { storedState.value = true }
                val sendAlpha by animateFloatAsState(
                    if (storedState.value) 1f else 0f,
                    LynxMotion.spec(180, MotionArea.Messages),
                    label = "messageSendAlpha",
                )
                // When motion is reduced for messages, the target is always 1, so only the alpha
                // fade plays.
                val sendScale by animateFloatAsState(
                    if (storedState.value || LynxMotion.reduced(MotionArea.Messages)) 1f else 0.94f,
                    LynxMotion.spec(180, MotionArea.Messages),
                    label = "messageSendScale",
                )
                // Raw swipe position in pointer pixels, kept between -92 and 0 by the drag
                // handler; the animated value below is what is drawn, so resetting this to 0
                // slides the bubble back instead of snapping.
                val replyOffset = remember(m.id) { mutableFloatStateOf(0f) }
                val visualReplyOffset by animateFloatAsState(
                    replyOffset.floatValue,
                    LynxMotion.spec(180, MotionArea.Messages),
                    label = "swipeReply",
                )
                val rowModifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (m.id in selectedIds.value) {
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.13f)
                        } else {
                            Color.Transparent
                        }
                    )
                Box(rowModifier) {
                    // Call records skip the bubble, gesture and click handling and render
                    // CallMessageBubble; its tap starts a call with the message text as the
                    // argument.
                    if (m.kind == "call") {
                        Box(Modifier.padding(start = selectionGutter)) {
                            CallMessageBubble(
                                m,
                                mine,
                                peerName,
                            ) { onStartCall(m.text) }
                        }
                    } else {
                        // Absolute arrangement puts own messages on the right and others on the
                        // left regardless of layout direction.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(start = selectionGutter),
                            horizontalArrangement = if (mine) Arrangement.Absolute.Right else Arrangement.Absolute.Left,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Branch order matters: video is fixed at 194dp before the tile check,
                            // and voice bubbles are at most 292dp. Text and emoji-only bubbles
                            // shrink to their content width but never exceed availableBubble.
                            // Anything else fills availableBubble.
                            val bubbleFrame = when {
                                m.kind == "video" -> Modifier.width(194.dp)
                                mediaTile -> Modifier.width(bubbleWidth)
                                m.kind == "voice" -> Modifier.width(minOf(292.dp, availableBubble))
                                emojiOnly -> Modifier
                                    .widthIn(max = availableBubble)
                                    .width(IntrinsicSize.Max)
                                m.kind == "text" -> Modifier
                                    .widthIn(max = availableBubble)
                                    .width(IntrinsicSize.Max)
                                else -> Modifier.width(availableBubble)
                            }
                            Surface(
                                modifier = Modifier
                                    .then(bubbleFrame)
                                    .semantics {
                                        // Accessibility label: speaker side, the kind from
                                        // messageSemanticKind, and at most the first 160
                                        // characters of non-blank text.
                                        contentDescription = buildString {
                                            append(if (mine) "Вы" else "Собеседник")
                                            append(", ")
                                            append(messageSemanticKind(m))
                                            if (m.text.isNotBlank()) {
                                                append(": ")
                                                append(m.text.take(160))
                                            }
                                        }
                                    }
                                    .alpha(sendAlpha * if (isPending(m)) 0.9f else 1f)
                                    .graphicsLayer {
                                        scaleX = sendScale
                                        scaleY = sendScale
                                        // The swipe moves the bubble through the graphics layer
                                        // only, so neighbours are not re-laid out while dragging.
                                        translationX = visualReplyOffset
                                    }
                                    .animateContentSize(LynxMotion.spec(180, MotionArea.Messages))
                                    .pointerInput(m.id, selectedIds.value.isNotEmpty()) {
                                        // Per-gesture state: started marks a gesture this handler
                                        // accepted, horizontal and vertical accumulate movement,
                                        // and locked marks that the swipe is committed to reply.
                                        var started = false
                                        var horizontal = 0f
                                        var vertical = 0f
                                        var locked = false
                                        detectHorizontalDragGestures(
                                            onDragStart = {
                                                if (selectedIds.value.isNotEmpty()) return@detectHorizontalDragGestures
                                                started = true
                                                horizontal = 0f
                                                vertical = 0f
                                                locked = false
                                            },
                                            onHorizontalDrag = { change, drag ->
                                                if (selectedIds.value.isNotEmpty() || !started) return@detectHorizontalDragGestures
                                                horizontal += drag
                                                vertical += change.positionChange().y
                                                if (!locked) {
                                                    // Before locking, a drag that has moved more than
                                                    // 14px vertically and more vertically than
                                                    // horizontally is dropped, so vertical list
                                                    // scrolling is not turned into a reply swipe. The
                                                    // rest of that drag is then ignored because started
                                                    // is false.
                                                    if (abs(vertical) > 14f && abs(vertical) > abs(horizontal)) {
                                                        started = false
                                                        return@detectHorizontalDragGestures
                                                    }
                                                    // Only a leftward pull past 24px locks the swipe;
                                                    // rightward movement never locks and never moves the
                                                    // bubble.
                                                    if (horizontal < -24f) locked = true
                                                }
                                                if (locked) {
                                                    val before = replyOffset.floatValue
                                                    // Clamped to [-92, 0], so the bubble can slide at
                                                    // most 92px left and cannot pass its rest position.
                                                    val after = (before + drag).coerceIn(-92f, 0f)
                                                    // Haptic fires only on the frame that crosses -75
                                                    // going left. Example: before -70 with drag -8 gives
                                                    // after -78, so it fires; later frames already below
                                                    // -75 do not. Moving back above -75 and crossing
                                                    // again fires again.
                                                    if (before > -75f && after <= -75f) {
                                                        haptic.performHapticFeedback(HapticFeedbackType.GestureThresholdActivate)
                                                    }
                                                    replyOffset.floatValue = after
                                                }
                                            },
                                            onDragEnd = {
                                                if (replyOffset.floatValue <= -75f) replyTarget.value = m
                                                replyOffset.floatValue = 0f
                                                started = false
                                            },
                                            onDragCancel = {
                                                replyOffset.floatValue = 0f
                                                started = false
                                            },
                                        )
                                    }
                                    .combinedClickable(
                                        onClick = {
                                            if (selectedIds.value.isEmpty()) return@combinedClickable
                                            if (batchBusy.value) return@combinedClickable
                                            if (m.id !in selectedIds.value) {
                                                selectedIds.value = selectedIds.value + m.id
                                                // batchRequestId is cleared whenever this tap adds
                                                // to the selection.
                                                batchRequestId.value = null
                                            }
                                        },
                                        onLongClick = {
                                            keyboard?.hide()
                                            emojiOpen.value = false
                                            actionMessage.value = m
                                        },
                                    )
                                    .lynxMessageLongPress(
                                        enabled = selectedIds.value.isEmpty() && isStored(m),
                                        onLongPress = {
                                            keyboard?.hide()
                                            emojiOpen.value = false
                                            actionMessage.value = m
                                        },
                                    ),
                                shape = bubbleShape(appearance, mine),
                                color = when {
                                    // Emoji-only and video bubbles get no fill, so their content
                                    // is drawn on the chat background.
                                    emojiOnly || m.kind == "video" -> Color.Transparent
                                    mine -> MaterialTheme.colorScheme.primaryContainer
                                    else -> MaterialTheme.colorScheme.surfaceContainerHigh
                                },
                                shadowElevation = 0.dp,
                            ) {
                                MessageBubbleContent(
                                    emoji = emojiOnly,
                                    message = m,
                                    tile = mediaTile,
                                    chat = chat,
                                    mine = mine,
                                    onOpenProfile = onOpenProfile,
                                    historyRequested = jumpTargetId.value == m.id &&
                                        historyRequestedFor.value == m.id,
                                    peerName = peerName,
                                    mediaRatio = mediaRatio,
                                    openedStoryPreview = openedStoryPreview,
                                    appearance = appearance,
                                    transcribing = transcribing.value == m.id,
                                    onTranscribe = {
                                        if (transcribing.value == null) {
                                            transcribing.value = m.id
                                            uiScope.launch {
                                                // runCatching turns any thrown error into the
                                                // failure branch, so the slot below is always
                                                // released.
                                                runCatching { App.container.repo.transcribeVoice(m.id) }
                                                    .onSuccess { result ->
                                                        transcriptions.value = transcriptions.value + (m.id to result)
                                                        transcriptionExpanded.value = transcriptionExpanded.value + m.id
                                                    }
                                                    .onFailure {
                                                        // Failure sets a localized message in the shared
                                                        // error state; any earlier transcription for this
                                                        // message is left as it was.
                                                        transcriptionError.value = context.getString(R.string.voice_transcription_failed)
                                                    }
                                                // Runs after success or failure and frees the slot
                                                // for the next request.
                                                transcribing.value = null
                                            }
                                        }
                                    },
                                    transcription = transcriptions.value[m.id],
                                    transcriptionExpanded = m.id in transcriptionExpanded.value,
                                    onExpansionChange = { expanded ->
                                        transcriptionExpanded.value = if (expanded) {
                                            transcriptionExpanded.value + m.id
                                        } else {
                                            transcriptionExpanded.value - m.id
                                        }
                                    },
                                    activeRound = activeRoundAudioId.value == m.id,
                                    silentRound = silentRoundId.value == m.id,
                                    onRound = { activeRoundAudioId.value = if (activeRoundAudioId.value == m.id) null else m.id },
                                    onOpenVideo = { roundVideoOpen.value = m },
                                    onOpen = {
                                        if (m.kind == "media_video") roundVideoOpen.value = m else {
                                            attachmentViewer.value = m to 0
                                        }
                                    },
                                    isRecording = recordingInteraction,
                                    foreground = foreground.value,
                                    readyRounds = readyRounds.value,
                                    onRoundReady = { id -> readyRounds.value = readyRounds.value + id },
                                    allMessages = messages,
                                    messageIndex = index,
                                    onImage = { target, image ->
                                        val viewerIndex = sharedMediaMessages.indexOfFirst { it.id == target.id }
                                        if (viewerIndex >= 0) {
                                            mediaViewerIndex.value = viewerIndex
                                        } else {
                                            attachmentViewer.value = target to image
                                        }
                                    },
                                    onComment = { target, _ -> commentPublication.value = target },
                                    onReact = onReactMessage,
                                    onRetry = onRetryMessage,
                                )
                            }
                        }
                    }
                    // In selection mode a full-size overlay sits above the row, so taps anywhere
                    // on the row toggle selection instead of reaching bubble content.
                    if (selectedIds.value.isNotEmpty()) {
                        Box(
                            Modifier
                                .matchParentSize()
                                .combinedClickable(
                                    onClick = {
                                        if (batchBusy.value) return@combinedClickable
                                        if (m.id in selectedIds.value) {
                                            selectedIds.value = selectedIds.value - m.id
                                            // Both adding and removing through the overlay clear
                                            // batchRequestId.
                                            batchRequestId.value = null
                                        } else {
                                            selectedIds.value = selectedIds.value + m.id
                                            batchRequestId.value = null
                                        }
                                    },
                                    onLongClick = { actionMessage.value = m },
                                )
                                .semantics { contentDescription = messageSemanticKind(m) },
                        ) {
                            // The check sits at the start edge, inside the 40dp gutter opened by
                            // the animated padding.
                            MessageSelectionCheck(
                                selected = m.id in selectedIds.value,
                                contentKey = m.id,
                                modifier = Modifier
                                    .align(Alignment.CenterStart)
                                    .padding(start = 4.dp),
                            ) {
                                if (batchBusy.value) return@MessageSelectionCheck
                                // Removing here keeps batchRequestId unless the selection becomes
                                // empty; adding always clears it.
                                if (m.id in selectedIds.value) {
                                    val next = selectedIds.value - m.id
                                    selectedIds.value = next
                                    if (next.isEmpty()) batchRequestId.value = null
                                } else {
                                    selectedIds.value = selectedIds.value + m.id
                                    batchRequestId.value = null
                                }
                            }
                        }
                    }
                }
    }
}
