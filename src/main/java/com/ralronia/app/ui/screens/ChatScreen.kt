/*
 * Renders an open chat as one large composable that keeps nearly all screen state in remembered
 * holders, many keyed on chat.id so they reset when another chat opens. That state is passed to
 * action objects, the mic gesture and the dialogs. The caller supplies messages and status flags.
 * visible, which drops deleted and locally hidden messages, drives scrolling, paging, read
 * reports, search and the media screen. Work leaves only through the callbacks, and several of
 * those (onManageChat, onReadViewport, onLoadAroundMessage) answer through a lambda that clears a
 * busy or marker flag. Dialogs and overlays follow the main column, each opened by its own state.
 */
package com.ralronia.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import coil.compose.AsyncImage
import com.ralronia.app.data.VoiceRecorder
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalHapticFeedback
import com.ralronia.app.ui.components.RecordingDock
import com.ralronia.app.ui.components.RoundVideoRecorder
import com.ralronia.app.ui.components.VoiceBubble
import kotlinx.coroutines.delay
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.vector.ImageVector
import com.ralronia.app.ui.icons.LynxIcons
import androidx.compose.foundation.layout.aspectRatio
import com.ralronia.app.ui.components.LynxVideoPlayer
import com.ralronia.app.ui.components.ChatAttachmentReview
import com.ralronia.app.ui.components.LynxGalleryPicker
import java.util.UUID
import com.ralronia.app.R
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.SessionStore
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import com.ralronia.app.data.ChatDraft
import com.ralronia.app.data.ChatDraftStore
import com.ralronia.app.data.ChatListPrefs
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralronia.app.data.ChatActivityDto
import com.ralronia.app.data.ChatAppearance
import com.ralronia.app.data.ChatAppearancePrefs
import com.ralronia.app.data.bubbleShape
import com.ralronia.app.data.callEventText
import com.ralronia.app.data.chatActivityLabel
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.isPending
import com.ralronia.app.data.isStored
import com.ralronia.app.ui.components.ChatHistoryConfirmation
import com.ralronia.app.ui.components.ChatSendButton
import com.ralronia.app.ui.components.ChatWallpaper
import com.ralronia.app.ui.components.MediaPolicyGate
import com.ralronia.app.ui.components.LynxChatTopBar
import com.ralronia.app.ui.components.MessageDeleteConfirmation
import com.ralronia.app.ui.components.SendExpiryDialog
import java.io.File

/** The disappearing-message timers offered in the chat menu, in seconds; 0 turns the timer off. */
private val disappearingChoices = listOf(0, 86_400, 604_800)

/**
 * An open chat: the header with the peer's status (typing, recording), calls and the chat menu
 * (search, disappearing timer, clear history, delete chat, community settings); the history with
 * read receipts for what is on screen; a message's menu (reply, copy, edit, react, select, delete,
 * retry); selection for deleting several messages; and the composer (reply and edit bars, a
 * self-destruct timer on a long press of send).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChatScreen(
    chat: ChatDto,
    messages: List<MessageDto>,
    currentUserId: Long?,
    socketConnected: Boolean,
    typingUser: Boolean,
    voiceRecordingUser: Boolean,
    onBack: () -> Unit,
    onSend: (String) -> Unit,
    onRetry: (MessageDto) -> Unit,
    onTyping: (String) -> Unit,
    onVoiceRecording: (Boolean) -> Unit,
    onVoiceRecorded: (File, Int) -> Unit,
    onVideoRecorded: (File, Int) -> Unit,
    onPickMedia: (List<Uri>) -> Unit,
    onSendMedia: (List<Uri>, String) -> Unit,
    onSendReply: (String, Long) -> Unit,
    onEditMessage: (Long, String) -> Unit,
    onReactMessage: (Long, String) -> Unit,
    onDeleteMessage: (Long, Boolean) -> Unit,
    disappearingSeconds: Int,
    onSetDisappearing: (Int) -> Unit,
    onCall: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
    onCommunityAction: () -> Unit,
    highlightMessageId: Long?,
    onLoadAroundMessage: (Long, (Boolean) -> Unit) -> Unit,
    onHighlightConsumed: () -> Unit,
    onSendWithExpiry: (String, Long, Int) -> Unit,
    onVoiceRecordedWithExpiry: (File, Int, Int) -> Unit,
    onVideoRecordedWithExpiry: (File, Int, Int) -> Unit,
    onManageChat: (Long, Boolean, (Boolean) -> Unit) -> Unit,
    allChats: List<ChatDto>,
    onChatsDeleted: (Set<Long>) -> Unit,
    onRefreshChats: () -> Unit,
    voiceRecordingUsers: List<ChatActivityDto>,
    mentionReactionMessageIds: Set<Long>,
    onReadViewport: (List<Long>, Long?, (Boolean) -> Unit) -> Unit,
) {
    val context = LocalContext.current
    val peer: ChatPeerDto? = chat.peer
    val peerName = chatTitle(chat)
    // Drafts are stored per user, and with no user id the store is created for 0.
    val draftStore = remember(currentUserId) { ChatDraftStore(context, currentUserId ?: 0L) }
    // Loaded once per chat; the text field and reply target below are seeded from it.
    val draft = remember(chat.id) { draftStore.load(chat.id) }
    val text = remember(chat.id) { mutableStateOf(draft.text) }
    val replyTarget = remember(chat.id) { mutableStateOf(draft.reply) }
    // The unsent text and reply are kept per chat when the chat closes.
        val currentDraft = rememberUpdatedState(ChatDraft(text.value, replyTarget.value))
    // The draft is wrapped in rememberUpdatedState so the disposer reads the latest text and reply
    // when it runs, not the values from when it started. Keying on chat.id disposes the old effect
    // with the old chat's state on a switch.
    DisposableEffect(chat.id) { ChatScreenDraftSaver(draftStore, chat, currentDraft) }
    val editMessage = remember(chat.id) { mutableStateOf<MessageDto?>(null) }
    // Starting an edit copies the message text into the field. Clearing editMessage leaves the
    // field alone, because the composer's ✕ and send clear it themselves.
    LaunchedEffect(editMessage.value) { editMessage.value?.let { text.value = it.text } }
    val actionMessage = remember(chat.id) { mutableStateOf<MessageDto?>(null) }
    val commentPublication = remember(chat.id) { mutableStateOf<MessageDto?>(null) }
    val deleteMessage = remember(chat.id) { mutableStateOf<MessageDto?>(null) }
    val selectedIds = remember(chat.id) { mutableStateOf<Set<Long>>(emptySet()) }
    val batchDeleteOpen = remember(chat.id) { mutableStateOf(false) }
    val expiryOpen = remember(chat.id) { mutableStateOf(false) }
    val chatMenuOpen = remember(chat.id) { mutableStateOf(false) }
    val chatInfoOpen = remember(chat.id) { mutableStateOf(false) }
    val peerMediaOpen = remember(chat.id) { mutableStateOf(false) }
    // Not keyed, so one prefs object serves every chat this screen shows.
    val chatListPrefs = remember { ChatListPrefs(context) }
    // Settings → Оформление и чаты: read when the chat opens.
    val appearance = remember(chat.id) { ChatAppearancePrefs.load(context) }
    // Seeded from the stored mute list once per chat; ToggleChatMuteAction is handed both this
    // state and the prefs.
    val chatMuted = remember(chat.id) { mutableStateOf(chat.id in chatListPrefs.muted()) }
    val searchOpen = remember(chat.id) { mutableStateOf(false) }
    val searchQuery = remember(chat.id) { mutableStateOf("") }
    // null means no history dialog, false asks to clear the history and true to delete the chat,
    // as ChatHistoryConfirmation reads it below.
    val historyAction = remember(chat.id) { mutableStateOf<Boolean?>(null) }
    val historyBusy = remember(chat.id) { mutableStateOf(false) }
    val historyFailed = remember(chat.id) { mutableStateOf(false) }
    // acknowledged ids are left out of later read reports, and readInFlight lets only one read
    // report run at a time.
    val acknowledged = remember(chat.id) { mutableStateOf<Set<Long>>(emptySet()) }
    val readInFlight = remember(chat.id) { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val uiScope = rememberCoroutineScope()
    val batchBusy = remember(chat.id) { mutableStateOf(false) }
    // Any message whose id is in this set is left out of visible. BatchDeleteAction is handed the
    // set.
    val hiddenIds = remember(chat.id) { mutableStateOf<Set<Long>>(emptySet()) }
    val transcriptionError = remember(chat.id) { mutableStateOf<String?>(null) }
    // Transcribed text by message id; a message shows its transcription once it has an entry here.
    val transcriptions = remember(chat.id) { mutableStateOf<Map<Long, String>>(emptyMap()) }
    // Id of the message being transcribed now, or null, which is what lets a new transcription
    // start.
    val transcribing = remember(chat.id) { mutableStateOf<Long?>(null) }
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // The recorder and the recording flags after it are not keyed on chat.id, so they outlive a
    // switch to another chat.
    val recorder = remember { VoiceRecorder(context) }
    val recording = remember { mutableStateOf(false) }
    val deletingVoice = remember { mutableStateOf(false) }
    val voicePaused = remember { mutableStateOf(false) }
    val recordLocked = remember { mutableStateOf(false) }
    val recordDragX = remember { mutableFloatStateOf(0f) }
    val recordDragY = remember { mutableFloatStateOf(0f) }
    val recordingStarted = remember { mutableLongStateOf(0L) }
    val elapsed = remember { mutableLongStateOf(0L) }
    // The latest level samples, capped at 40, appended every 100 ms while recording.
    val liveAmplitudes = remember { mutableStateOf<List<Float>>(emptyList()) }
    val emojiOpen = remember { mutableStateOf(false) }
    val recordingPressUptime = remember { mutableLongStateOf(0L) }
    val voiceReview = remember { mutableStateOf<Pair<File, Int>?>(null) }
    val videoRecorderOpen = remember { mutableStateOf(false) }
    // The result callback does nothing; BeginVoiceAction is handed the launcher.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    val galleryOpen = remember(chat.id) { mutableStateOf(false) }
    val reviewUris = remember(chat.id) { mutableStateOf<List<Uri>>(emptyList()) }
    val batchForwardOpen = remember(chat.id) { mutableStateOf(false) }
    // Empty until a forward dialog opens; selectMessage empties it again when the selection grows.
    val batchRequestId = remember(chat.id) { mutableStateOf("") }
    // A null timer sends through onVoiceRecorded and any number of seconds through
    // onVoiceRecordedWithExpiry.
    val sendVoiceWithExpiry: (File, Int, Int?) -> Unit = { file, ms, seconds ->
        if (seconds != null) onVoiceRecordedWithExpiry(file, ms, seconds) else onVoiceRecorded(file, ms)
    }
    val beginVoice = BeginVoiceAction(
        context, micPermission, recorder, keyboard, focusManager, onTyping, onVoiceRecording, recording, deletingVoice,
        voicePaused, recordLocked, recordDragX, recordDragY, recordingStarted, elapsed, liveAmplitudes, emojiOpen,
        recordingPressUptime,
    )
    // Keyed on the recorder, which is remembered without a key and never replaced, so this
    // disposes only when the screen leaves composition.
    DisposableEffect(recorder) { ChatScreenVoiceRecordingDisposer(onVoiceRecording, recorder, voiceReview) }
    // The mic's mode (voice note or round video) is remembered across chats.
    val videoMode = remember { mutableStateOf(context.getSharedPreferences("lynx_composer", Context.MODE_PRIVATE).getBoolean("video_mode", false)) }
    // Set from the mic box's position in root coordinates by the composer and read by the mic
    // gesture.
    val recorderPosition = remember { mutableStateOf(Offset.Zero) }
    val videoHeld = remember { mutableStateOf(false) }
    val videoLocked = remember { mutableStateOf(false) }
    val videoCancelled = remember { mutableStateOf(false) }
    // A round video slid away to cancel closes its recorder, which drops the clip.
    LaunchedEffect(videoCancelled.value) { if (videoCancelled.value) videoRecorderOpen.value = false }
    // These lambdas go through rememberUpdatedState because the pointer gesture outlives a single
    // composition and must call the current versions, not those captured when it started.
    val composerBlocked = rememberUpdatedState<() -> Boolean>(ComposerBlockedCheck(recording, videoRecorderOpen, voiceReview, deletingVoice))
    val beginVoiceState = rememberUpdatedState<() -> Unit>(beginVoice)
    // A video hold clears the lock and cancel flags from the previous clip and opens the inline
    // recorder with held set.
    val beginVideo = rememberUpdatedState<() -> Unit> {
        videoHeld.value = true
        videoLocked.value = false
        videoCancelled.value = false
        videoRecorderOpen.value = true
    }
    val haptic = LocalHapticFeedback.current
    // Rebuilt each composition with the current states; the composer reaches it through its own
    // rememberUpdatedState.
    val micGesture: suspend AwaitPointerEventScope.() -> Unit = {
        voiceHoldGesture(
            haptic, context, composerBlocked, recordingPressUptime, videoMode, recorderPosition, videoMode, beginVideo,
            beginVoiceState, recordDragX, recordDragY, videoLocked, recordLocked, videoCancelled, videoHeld, recording, uiScope,
            deletingVoice, recorder, onVoiceRecording, voicePaused, sendVoiceWithExpiry, onVoiceRecorded,
        )
    }
    // While recording, the dock shows the elapsed seconds and the live level.
    LaunchedEffect(recording.value) {
        // The effect is keyed on recording, so turning it off both ends the loop and cancels the
        // effect.
        while (recording.value) {
            // elapsed holds whole seconds, so 2,345 ms shows as 2.
            elapsed.longValue = recorder.durationMs() / 1000L
            // A sliding window: with 40 samples held, adding one drops the oldest.
            liveAmplitudes.value = (liveAmplitudes.value + recorder.amplitude()).takeLast(40)
            delay(100)
        }
    }
    // Every index below, for scrolling, on-screen items, search and the media list, refers to this
    // filtered list, not to messages.
    val visible = messages.filter { it.kind != "deleted" && it.id !in hiddenIds.value }

    // A new last message scrolls the list to the end, unless a message is being looked for;
    // older pages load as the top comes near.
    val olderPageRequestedFor = remember(chat.id) { mutableStateOf<Long?>(null) }
    // Restarted whenever visible changes, so the collector always works on the current list;
    // olderPageRequestedFor is handed to it as well.
    LaunchedEffect(chat.id, visible) {
        snapshotFlow { listState.firstVisibleItemIndex to listState.isScrollInProgress }
            .collect(ChatScreenOlderPageCollector(visible, onLoadAroundMessage, olderPageRequestedFor))
    }
    // Keyed on the last id, so only a change at the end scrolls; a page of older messages leaves
    // the last id unchanged and does not jump. A pending highlight suppresses the scroll so the
    // focus effect can place the list.
    LaunchedEffect(chat.id, visible.lastOrNull()?.id) {
        if (visible.isNotEmpty() && highlightMessageId == null) listState.scrollToItem(visible.lastIndex)
    }
    // A focused message (a notification or a search hit) is loaded with its neighbours and shown.
    val aroundRequestedFor = remember(chat.id) { mutableStateOf<Long?>(null) }
    LaunchedEffect(highlightMessageId, visible) {
        // With no focus target the effect ends at once.
        val target = highlightMessageId ?: return@LaunchedEffect
        val index = visible.indexOfFirst { it.id == target }
        // Found in the loaded list: the marker is cleared, the list jumps to the message and the
        // caller is told the highlight is handled.
        if (index >= 0) {
            aroundRequestedFor.value = null
            listState.scrollToItem(index)
            onHighlightConsumed()
        } else if (aroundRequestedFor.value != target) {
            aroundRequestedFor.value = target
            onLoadAroundMessage(target) { found ->
                if (!found) {
                    aroundRequestedFor.value = null
                    onHighlightConsumed()
                }
            }
        }
    }
    // The other side's stored messages on screen are reported as read, one request at a time.
    LaunchedEffect(chat.id, visible) {
        // Maps the on-screen list positions to ids through visible; a position past its end is
        // skipped.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.mapNotNull { visible.getOrNull(it.index)?.id } }.collect { keys ->
            if (readInFlight.value) return@collect
            // Only stored, unread messages from others that are not yet acknowledged qualify; own
            // and pending messages are never reported.
            val stored = visible.filter {
                it.id in keys && it.isStored && it.sender_id != currentUserId && it.read_at == null &&
                    it.id !in acknowledged.value
            }.map { it.id }
            // Nothing new on screen sends no request and leaves readInFlight false.
            if (stored.isEmpty()) return@collect
            readInFlight.value = true
            // The highest id goes along with the list, so for ids 12, 15 and 14 it is 15. The
            // completion handler is handed the ids, acknowledged and readInFlight.
            onReadViewport(stored, stored.max(), ChatScreenReadInFlightHandler(stored, acknowledged, readInFlight))
        }
    }

    Column(Modifier.fillMaxSize().imePadding()) {
        // Any selection swaps the normal header for the selection header with its count and batch
        // actions.
        if (selectedIds.value.isNotEmpty()) {
            val selectedMessages = visible.filter { it.id in selectedIds.value }
            LynxChatTopBar(
                title = { SelectionCountText(selectedIds, batchBusy, selectedMessages, actionMessage)() },
                navigationIcon = { ClearSelectionButton(selectedIds, batchBusy)() },
                actions = {
                    BatchTopBarActions(
                        batchForwardOpen, batchDeleteOpen, batchBusy, uiScope, context, selectedMessages, transcriptionError,
                    )(this)
                },
            )
        } else {
            LynxChatTopBar(
                title = {
                    Column(
                        Modifier.clickable {
                            // A community opens its community action. A direct chat opens the
                            // peer's profile when the peer has a username, and otherwise the tap
                            // does nothing.
                            if (chat.isCommunity) onCommunityAction() else peer?.username?.let(onOpenProfile)
                        },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(peerName, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        val activity = voiceRecordingUsers.firstOrNull()
                        // The first matching case wins. In a community any listed activity comes
                        // first; in a direct chat voice recording beats typing, which beats a
                        // listed activity. The connection state comes before member count or
                        // online status.
                        val status = when {
                            activity != null && chat.isCommunity -> chatActivityLabel(voiceRecordingUsers, community = true)
                            voiceRecordingUser -> LynxLocale.tr("записывает голосовое", "recording voice")
                            typingUser -> LynxLocale.tr("печатает", "typing")
                            activity != null -> chatActivityLabel(voiceRecordingUsers, community = false)
                            !socketConnected -> LynxLocale.tr("соединение…", "connecting…")
                            chat.isCommunity -> LynxLocale.tr("участников: ${chat.member_count}", "${chat.member_count} members")
                            peer?.online == true -> LynxLocale.tr("в сети", "online")
                            else -> LynxLocale.tr("не в сети", "offline")
                        }
                        // The target state changes when either activity flag or the status text
                        // changes, and each change runs ChatStatusTransform.
                        AnimatedContent(
                            targetState = Triple(typingUser || activity != null, voiceRecordingUser, status),
                            transitionSpec = ChatStatusTransform,
                            label = "chatStatus",
                        ) { status -> ChatStatusContent(peer)(this, status) }
                    }
                },
                navigationIcon = {
                    TextButton(onClick = ChatBackClick(onTyping, onVoiceRecording, onBack, recording, videoRecorderOpen, voiceReview, deletingVoice)) { Text("←") }
                },
                actions = {
                    ChatTopBarContent(
                        chat, recordingBlocked(recording, videoRecorderOpen, voiceReview, deletingVoice), recording,
                        videoRecorderOpen, voiceReview, deletingVoice, onCall, chatMenuOpen, searchOpen, onManageChat,
                        historyAction, onCommunityAction, chatInfoOpen, chatMuted, chatListPrefs, context,
                    )(this)
                },
            )
        }
        // The search bar sits between the header and the history while open.
        if (searchOpen.value) {
            // Closing clears the query so the next search starts empty.
            ChatSearchBar(searchQuery, visible, onClose = { searchOpen.value = false; searchQuery.value = "" }) { found ->
                searchOpen.value = false
                // A hit in the loaded list scrolls to it. Otherwise the message is requested with
                // its neighbours and the reply is ignored, so the highlight effect is not
                // involved.
                val index = visible.indexOfFirst { it.id == found.id }
                if (index >= 0) replyScroll(listState, index) else onLoadAroundMessage(found.id) {}
            }
        }
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            ChatWallpaper(appearance.wallpaperStyle)
            // The pane less the row's padding and, while selecting, the 40dp check gutter, at the chosen fraction.
            val gutter = if (selectedIds.value.isNotEmpty()) 40.dp else 0.dp
            // For a 400dp pane with no selection and a stored fraction of 0.9, the fraction is
            // capped at 0.85: (400 − 16) × 0.85 = 326.4dp. A very narrow pane still gets 48dp.
            val availableBubble = ((maxWidth - 16.dp - gutter) * appearance.bubbleWidthFraction.coerceAtMost(0.85f)).coerceAtLeast(48.dp)
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize().testTag("chat_messages"),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Built from the same visible list the items come from, so each index maps to the
                // key of the message drawn there.
                val messageKey = MessageKeyFunction(visible)
                // contentType by kind lets the list reuse item compositions between messages of
                // the same kind.
                itemsIndexed(visible, key = { i, _ -> messageKey(i) }, contentType = { _, m -> m.kind }) { _, m ->
                    val mine = m.sender_id == currentUserId
                    val selected = m.id in selectedIds.value
                    // Selected rows get a tinted background across the full width, and own
                    // messages sit on the right.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .background(if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.13f) else Color.Transparent)
                            .padding(horizontal = 8.dp),
                        horizontalArrangement = if (mine) Arrangement.Absolute.Right else Arrangement.Absolute.Left,
                    ) {
                        Box {
                            ChatTextBubble(
                                message = m,
                                mine = mine,
                                chat = chat,
                                appearance = appearance,
                                maxWidth = availableBubble,
                                highlighted = m.id == highlightMessageId || m.id in mentionReactionMessageIds,
                                // A channel's stored messages open their comments.
                                onComments = OpenCommentAction(m, commentPublication).takeIf { chat.kind == "channel" && m.isStored },
                                transcription = transcriptions.value[m.id],
                                onTranscribe = {
                                    // One transcription runs at a time; a failure only shows the error, so a later tap retries.
                                    if (transcribing.value == null) {
                                        // The id is set before the launch, so a second tap while
                                        // the request runs falls through the null check above.
                                        transcribing.value = m.id
                                        uiScope.launch {
                                            // body()!! turns a response with no body into an
                                            // exception, so it reaches onFailure along with
                                            // network errors.
                                            runCatching { ApiFactory.create(SessionStore(context)).transcribeVoice(m.id).body()!!.text }
                                                .onSuccess { transcriptions.value = transcriptions.value + (m.id to it) }
                                                .onFailure { transcriptionError.value = context.getString(R.string.voice_transcription_failed) }
                                            // Cleared after success and failure alike, so the next
                                            // tap can start again.
                                            transcribing.value = null
                                        }
                                    }
                                },
                                modifier = Modifier.combinedClickable(
                                    onClick = {
                                        if (selectedIds.value.isNotEmpty()) {
                                            // In selection mode a tap toggles the message; outside
                                            // it a tap only retries a failed message.
                                            selectedIds.value = if (selected) selectedIds.value - m.id else selectedIds.value + m.id
                                        } else if (m.local_status == "failed") {
                                            onRetry(m)
                                        }
                                    },
                                    onLongClick = OpenActionMessageAction(m, actionMessage),
                                ),
                            )
                            // Each row has its own menu, expanded only for the message whose id is
                            // in actionMessage, so at most one is open.
                            DropdownMenu(
                                expanded = actionMessage.value?.id == m.id,
                                onDismissRequest = { actionMessage.value = null },
                            ) {
                                // MessageActionMenu receives the states for reply, copy, edit,
                                // forward, select and delete and draws its entries below the
                                // reactions and retry.
                                MessageActions(
                                    m, actionMessage, onReactMessage, onRetry,
                                    MessageActionMenu(
                                        m, currentUserId, replyTarget, selectedIds, actionMessage, context, editMessage,
                                        batchForwardOpen, batchBusy, batchRequestId, deleteMessage,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
        // The dock shows while recording and while a finished clip is reviewed. In review the
        // seconds come from the clip, so 12,800 ms shows 12.
        if (recording.value || voiceReview.value != null) {
            RecordingDock(
                seconds = voiceReview.value?.second?.div(1000)?.toLong() ?: elapsed.longValue,
                amplitudes = liveAmplitudes.value,
                locked = recordLocked.value,
                paused = voicePaused.value,
                reviewing = voiceReview.value != null,
                dragX = recordDragX.floatValue,
                dragY = recordDragY.floatValue,
                deleting = deletingVoice.value,
                onCancel = ClearVoiceReviewAction(
                    voiceReview, recording, uiScope, deletingVoice, recorder, onVoiceRecording, voicePaused, recordLocked,
                    recordDragX, recordDragY, sendVoiceWithExpiry, onVoiceRecorded,
                ),
                onPause = PauseResumeVoiceAction(recorder, deletingVoice, voicePaused),
                onReview = StopVoiceAction(recorder, onVoiceRecording, deletingVoice, voiceReview, recording, voicePaused),
                onSend = SendVoiceAction(
                    voiceReview, sendVoiceWithExpiry, onVoiceRecorded, recorder, onVoiceRecording, deletingVoice,
                    voicePaused, recording, recordLocked, recordDragX, recordDragY,
                ),
                reviewPlayer = { VoiceReviewBubble(voiceReview)() },
            )
        }
        // The reply bar is hidden while editing, though the target is kept; a sent edit clears it
        // as well.
        replyTarget.value?.takeIf { editMessage.value == null }?.let { target ->
            ReplyPreviewContent(recording.value, recording, videoRecorderOpen, voiceReview, deletingVoice, replyTarget, target)()
        }
        ChatComposer(
            onAttach = { galleryOpen.value = true },
            videoMode = videoMode,
            recorderPosition = recorderPosition,
            micGesture = micGesture,
            text = text,
            editMessage = editMessage,
            onTyping = onTyping,
            onSend = { body ->
                val editing = editMessage.value
                val reply = replyTarget.value
                when {
                    // Editing takes precedence over a reply, so an edit never sends as a new
                    // reply; both states are cleared after any send.
                    editing != null -> onEditMessage(editing.id, body)
                    reply != null -> onSendReply(body, reply.id)
                    else -> onSend(body)
                }
                editMessage.value = null
                replyTarget.value = null
            },
            onLongSend = { expiryOpen.value = true },
        )
    }

    // Results go straight to onVideoRecorded or onVideoRecordedWithExpiry. videoHeld and
    // videoLocked tie the recorder to the mic hold.
    if (videoRecorderOpen.value) {
        RoundVideoRecorder(
            onDismiss = { videoRecorderOpen.value = false },
            onReady = onVideoRecorded,
            onSendWithExpiry = onVideoRecordedWithExpiry,
            startImmediately = true,
            inlineMode = true,
            held = videoHeld,
            heldLocked = videoLocked,
        )
    }
    // Single and multiple picks both close the picker and open the review with the chosen uris.
    LynxGalleryPicker(
        visible = galleryOpen.value,
        onDismiss = { galleryOpen.value = false },
        onSelected = { item -> galleryOpen.value = false; reviewUris.value = listOf(item.uri) },
        onSelectedMany = { items -> galleryOpen.value = false; reviewUris.value = items.map { it.uri } },
    )
    // A blank caption sends through onPickMedia, and anything else through onSendMedia with the
    // caption.
    if (reviewUris.value.isNotEmpty()) {
        ChatAttachmentReview(
            initial = reviewUris.value,
            onDismiss = { reviewUris.value = emptyList() },
            onSend = { uris, caption ->
                reviewUris.value = emptyList()
                if (caption.isBlank()) onPickMedia(uris) else onSendMedia(uris, caption)
            },
        )
    }
    // Each forward dialog gets a new request id, which the server uses to drop a repeated request.
    LaunchedEffect(batchForwardOpen.value) {
        // A new id is made only when the dialog opens; closing leaves the last id in place.
        if (batchForwardOpen.value) batchRequestId.value = UUID.randomUUID().toString()
    }
    // The candidates leave out the current chat, and tapping outside does not close the dialog
    // while a forward runs.
    if (batchForwardOpen.value) {
        val selectedMessages = visible.filter { it.id in selectedIds.value }
        AlertDialog(
            onDismissRequest = { if (!batchBusy.value) batchForwardOpen.value = false },
            title = { Text(LynxLocale.tr("Переслать в…", "Forward to…")) },
            text = {
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    ChatCandidateItems(
                        allChats.filter { it.id != chat.id }, batchBusy, uiScope, context, selectedMessages, onRefreshChats,
                        batchRequestId, selectedIds, batchForwardOpen, transcriptionError,
                    )(this)
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { batchForwardOpen.value = false }) { Text(LynxLocale.tr("Отмена", "Cancel")) } },
        )
    }
    // The timer applies to the typed text only. A blank field sends nothing and the dialog just
    // closes.
    if (expiryOpen.value) {
        SendExpiryDialog(
            onDismiss = { expiryOpen.value = false },
            onSend = { seconds ->
                expiryOpen.value = false
                val body = text.value.trim()
                if (body.isNotEmpty()) {
                    // With no reply target, the reply id goes as 0.
                    onSendWithExpiry(body, replyTarget.value?.id ?: 0L, seconds)
                    text.value = ""
                    replyTarget.value = null
                }
            },
        )
    }
    // Deleting for everyone is offered on the user's own messages, and on any message for
    // community owners and admins.
    deleteMessage.value?.let { target ->
        MessageDeleteConfirmation(
            peerName = peerName,
            community = chat.isCommunity,
            canDeleteForEveryone = target.sender_id == currentUserId || chat.my_role in setOf("owner", "admin"),
            onDismiss = { deleteMessage.value = null },
            onDelete = { everyone ->
                onDeleteMessage(target.id, everyone)
                deleteMessage.value = null
            },
        )
    }
    if (batchDeleteOpen.value) {
        // Everyone is offered only if each selected message is the user's own; an empty selection
        // counts as all own.
        val mineOnly = visible.filter { it.id in selectedIds.value }.all { it.sender_id == currentUserId }
        // Remembered inside the if, so the choice starts false each time the dialog opens.
        val everyone = remember { mutableStateOf(false) }
        // The action is built with the everyone holder, and onDelete writes the choice into it
        // before calling deleteSelected, so the action sees the current answer.
        val deleteSelected = BatchDeleteAction(
            uiScope, batchBusy, context, onChatsDeleted, selectedIds, everyone, hiddenIds, batchDeleteOpen, transcriptionError,
        )
        MessageDeleteConfirmation(
            peerName = peerName,
            community = chat.isCommunity,
            canDeleteForEveryone = mineOnly,
            onDismiss = { if (!batchBusy.value) batchDeleteOpen.value = false },
            onDelete = { forEveryone ->
                everyone.value = forEveryone
                deleteSelected()
            },
        )
    }
    // transcriptionError is also handed to the batch actions and the forward candidates, so this
    // one dialog shows errors from any of them.
    transcriptionError.value?.let { error ->
        AlertDialog(
            onDismissRequest = { transcriptionError.value = null },
            confirmButton = { TextButton(onClick = { transcriptionError.value = null }) { Text("OK") } },
            text = { Text(error) },
        )
    }
    // The chat's info ("Профиль и медиа"): the peer's profile and the disappearing-message timer.
    if (chatInfoOpen.value) {
        // Each entry closes the dialog before its callback runs.
        AlertDialog(
            onDismissRequest = { chatInfoOpen.value = false },
            title = { Text(peerName) },
            text = {
                Column {
                    peer?.username?.let { username ->
                        TextButton(onClick = { chatInfoOpen.value = false; onOpenProfile(username) }) {
                            Text(LynxLocale.tr("Открыть профиль", "Open profile"))
                        }
                    }
                    TextButton(onClick = { chatInfoOpen.value = false; peerMediaOpen.value = true }) {
                        Text(LynxLocale.tr("Медиа", "Media"))
                    }
                    Text(LynxLocale.tr("Автоудаление", "Disappearing messages"), fontWeight = FontWeight.SemiBold)
                    disappearingChoices.forEach { seconds ->
                        TextButton(onClick = { chatInfoOpen.value = false; onSetDisappearing(seconds) }) {
                            // The timer currently in force gets a check mark.
                            Text((if (seconds == disappearingSeconds) "✓ " else "") + disappearingLabel(seconds))
                        }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { chatInfoOpen.value = false }) { Text(LynxLocale.tr("Отмена", "Cancel")) } },
        )
    }
    // Comment deletion is allowed only when the chat's rights have delete_messages set to true.
    commentPublication.value?.let { message ->
        CommunityCommentsSheet(message, currentUserId, chat.rights?.delete_messages == true, { commentPublication.value = null }, onOpenProfile)
    }
    if (peerMediaOpen.value) {
        // Only photo and media_video messages with a non-blank URL are listed, so round videos of
        // kind video are not.
        ChatPeerMediaScreen(
            peerName = peerName,
            peerUsername = peer?.username.orEmpty(),
            media = visible.filter { it.kind in setOf("photo", "media_video") && it.media_url.isNotBlank() },
            muted = chatMuted.value,
            onToggleMute = ToggleChatMuteAction(chatMenuOpen, chatListPrefs, chat, context, chatMuted),
            onOpenProfile = { peerMediaOpen.value = false; peer?.username?.let(onOpenProfile) },
            onClearHistory = { peerMediaOpen.value = false; historyAction.value = false },
            onDismiss = { peerMediaOpen.value = false },
        )
    }
    // While busy, dismiss is ignored. A failure keeps the dialog open with failed set. Success
    // closes it, refreshes the chat list and, for a deleted chat, leaves the screen.
    historyAction.value?.let { deleteChat ->
        ChatHistoryConfirmation(
            deleteChat = deleteChat,
            community = chat.isCommunity,
            busy = historyBusy.value,
            failed = historyFailed.value,
            onDismiss = { if (!historyBusy.value) historyAction.value = null },
            onConfirm = {
                historyBusy.value = true
                historyFailed.value = false
                onManageChat(chat.id, deleteChat) { ok ->
                    historyBusy.value = false
                    if (!ok) {
                        historyFailed.value = true
                        return@onManageChat
                    }
                    historyAction.value = null
                    onRefreshChats()
                    if (deleteChat) onBack()
                }
            },
        )
    }
}

internal fun setReplyTarget(replyTarget: MutableState<MessageDto?>, target: MessageDto?) {
    replyTarget.value = target
}

/** The person a call from this chat rings: the direct chat's peer, else the chat itself by its title. */
internal fun ChatDto.counterpartForCall(): ChatPeerDto = peer ?: ChatPeerDto(id, username, chatTitle(this))

/**
 * Any value other than 0 and 86,400 is labelled as 7 days.
 */
private fun disappearingLabel(seconds: Int): String = when (seconds) {
    0 -> LynxLocale.tr("Выключено", "Off")
    86_400 -> LynxLocale.tr("1 день", "1 day")
    else -> LynxLocale.tr("7 дней", "7 days")
}

private fun replyScroll(listState: androidx.compose.foundation.lazy.LazyListState, index: Int) {
    // requestScrollToItem does not suspend, so the search callback can call it without a
    // coroutine; the jump happens on the next layout.
    listState.requestScrollToItem(index)
}

/**
 * A message's text, its reply quote, reactions, edit mark and send state, in the chat's appearance;
 * photos, voice and video load through MediaPolicyGate by the data-storage rules.
 */
@Composable
private fun ChatTextBubble(
    message: MessageDto,
    mine: Boolean,
    chat: ChatDto,
    appearance: ChatAppearance,
    maxWidth: Dp,
    highlighted: Boolean,
    transcription: String?,
    onTranscribe: () -> Unit,
    modifier: Modifier,
    onComments: (() -> Unit)? = null,
) {
    // The width cap is the availableBubble value computed by the caller.
    Surface(
        modifier = modifier.widthIn(max = maxWidth),
        shape = appearance.bubbleShape(mine),
        color = when {
            // A highlight takes precedence over the own-message colour.
            highlighted -> MaterialTheme.colorScheme.tertiaryContainer
            mine -> MaterialTheme.colorScheme.primaryContainer
            else -> MaterialTheme.colorScheme.surfaceContainerHigh
        },
    ) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            // Sender names appear only on others' messages in communities, and a blank display
            // name falls back to the username.
            if (chat.isCommunity && !mine) {
                message.sender?.let { Text(it.display_name.ifBlank { it.username }, style = MaterialTheme.typography.labelMedium) }
            }
            // A quote with no text shows its kind instead.
            message.reply_to?.let { quote ->
                Text(quote.text.ifBlank { quote.kind }, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // The forwarded line shows whenever forwarded_from is not blank.
            if (message.forwarded_from.isNotBlank()) {
                Text(LynxLocale.tr("Переслано от ${message.forwarded_from}", "Forwarded from ${message.forwarded_from}"), style = MaterialTheme.typography.labelSmall)
            }
            // Media kinds go through MediaPolicyGate, which hands the message to draw into the
            // lambda as shown. A photo draws every item URL, or its media_url when it has no
            // items, and blank URLs are skipped.
            if (message.kind in setOf("photo", "voice", "video", "media_video")) MediaPolicyGate(message, chat) { shown ->
                when (shown.kind) {
                    "photo" -> shown.media_items.map { it.url }.ifEmpty { listOf(shown.media_url) }.filter { it.isNotBlank() }.forEach { url ->
                        AsyncImage(model = url, contentDescription = LynxLocale.tr("Фото", "Photo"), modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp))
                    }
                    "voice" -> VoiceBubble(
                        url = shown.media_url,
                        durationMs = message.duration_ms,
                        localStatus = message.local_status,
                        stableKey = (message.media_id ?: message.id).toString(),
                        mine = mine,
                    ) {
                        // The voice bubble is keyed by the media id when present, else the message
                        // id. Transcribe appears only on stored messages without a transcription
                        // yet.
                        if (transcription == null && message.isStored) {
                            TextButton(onClick = onTranscribe) { Text(LynxLocale.tr("Расшифровать", "Transcribe")) }
                        }
                    }
                    "video", "media_video" -> if (shown.media_url.isBlank()) Text("🎥") else {
                        // Kind video is drawn square and media_video at 16:9; a blank URL shows
                        // only an emoji instead.
                        LynxVideoPlayer(url = shown.media_url, modifier = Modifier.fillMaxWidth().aspectRatio(if (message.kind == "video") 1f else 16f / 9f), embedded = true)
                    }
                }
            }
            // A call shows a text built from the message and its direction. Other kinds show their
            // text when it is not blank, and a text message shows it even when blank.
            if (message.kind == "call") Text(callEventText(message, outgoing = mine), fontSize = appearance.fontSp.sp)
            else if (message.text.isNotBlank() || message.kind == "text") Text(message.text, fontSize = appearance.fontSp.sp)
            transcription?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            onComments?.let { TextButton(onClick = it) { Text("Комментарии") } }
            if (message.reactions.isNotEmpty()) {
                Text(message.reactions.joinToString(" ") { "${it.emoji} ${it.count}" }, style = MaterialTheme.typography.labelSmall)
            }
            // Failure is checked first, then pending, then read or sent on own messages; others'
            // messages get no state.
            val state = when {
                message.local_status == "failed" -> LynxLocale.tr("не отправлено, нажмите, чтобы повторить", "not sent, tap to retry")
                message.isPending -> "…"
                mine && message.read_at != null -> "✓✓"
                mine -> "✓"
                else -> ""
            }
            val edited = if (message.edited_at != null) LynxLocale.tr("изменено ", "edited ") else ""
            val timer = if (message.expires_at != null) "⏱ " else ""
            // The footer reads timer, edit mark, then state, for example ⏱, the edited label and
            // ✓✓; with all three empty, no line is drawn.
            if (state.isNotEmpty() || edited.isNotEmpty() || timer.isNotEmpty()) {
                Text(timer + edited + state, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * A message's menu: quick reactions and retry for a failed send above MessageActionMenu's entries
 * (reply, copy, edit, forward, select, delete).
 */
@Composable
private fun MessageActions(
    m: MessageDto,
    actionMessage: MutableState<MessageDto?>,
    onReact: (Long, String) -> Unit,
    onRetry: (MessageDto) -> Unit,
    menu: MessageActionMenu,
) {
    // Reactions appear only for stored messages, and retry only for failed ones.
    if (m.isStored) ReactionPickerItem(m, actionMessage, onReact)
    if (m.local_status == "failed") {
        MessageActionRow(LynxIcons.Default.reply, LynxLocale.tr("Повторить", "Retry")) { onRetry(m); actionMessage.value = null }
    }
    menu.Content()
}

@Composable
internal fun MessageActionRow(icon: ImageVector, label: String, destructive: Boolean = false, onClick: () -> Unit) {
    // Destructive rows use the error colour for both the label and the icon.
    val color = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
    DropdownMenuItem(
        text = { Text(label, color = color) },
        leadingIcon = { Icon(icon, contentDescription = null, tint = color) },
        onClick = onClick,
    )
}

/** Adds a message to the selection; a changed selection needs a new batch request. */
internal fun selectMessage(
    batchBusy: MutableState<Boolean>,
    selectedIds: MutableState<Set<Long>>,
    batchRequestId: MutableState<String>,
    m: MessageDto,
) {
    // Ignored while a batch runs, so the set the batch works on does not change under it.
    if (batchBusy.value) return
    selectedIds.value = selectedIds.value + m.id
    // Clearing the id makes the next forward dialog open with a new request id.
    batchRequestId.value = ""
}

/** Search in the loaded history; a hit jumps to its message. */
@Composable
private fun ChatSearchBar(query: MutableState<String>, messages: List<MessageDto>, onClose: () -> Unit, onPick: (MessageDto) -> Unit) {
    val clean = query.value.trim()
    // A case-insensitive substring match over the loaded messages only; a blank or all-space query
    // shows no hits.
    val found = if (clean.isBlank()) emptyList() else messages.filter { it.text.contains(clean, true) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = query.value,
                onValueChange = QueryChange(query),
                singleLine = true,
                placeholder = { Text(LynxLocale.tr("Поиск в чате", "Search in chat")) },
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onClose) { Text("✕") }
        }
        // Only the last five hits in list order are listed.
        found.takeLast(5).forEach { m ->
            Text(
                m.text,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth().clickable { onPick(m) }.padding(8.dp),
            )
        }
    }
}

/**
 * The composer: the edit bar, the text field and send (a long press asks for a timer). With no
 * text, a hold of the mic records a voice message or a round video (voiceHoldGesture); a tap
 * switches the mode.
 */
@Composable
private fun ChatComposer(
    onAttach: () -> Unit,
    videoMode: MutableState<Boolean>,
    recorderPosition: MutableState<Offset>,
    micGesture: suspend AwaitPointerEventScope.() -> Unit,
    text: MutableState<String>,
    editMessage: MutableState<MessageDto?>,
    onTyping: (String) -> Unit,
    onSend: (String) -> Unit,
    onLongSend: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(8.dp)) {
        editMessage.value?.let { target ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(LynxLocale.tr("Редактирование", "Editing") + ": " + target.text, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                // Cancelling an edit empties the field as well as ending the edit.
                TextButton(onClick = {
                    text.value = ""
                    editMessage.value = null
                }) { Text("✕") }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            TextButton(onClick = onAttach) { Text("📎") }
            OutlinedTextField(
                value = text.value,
                onValueChange = TextInputChange(onTyping, text),
                placeholder = { Text(LynxLocale.tr("Сообщение", "Message")) },
                modifier = Modifier.weight(1f).testTag("chat_input"),
                maxLines = 5,
            )
            // A blank field shows the mic, otherwise send, so the mic gesture can start only with
            // no text.
            if (text.value.isBlank()) {
                // pointerInput below is keyed on Unit and never restarts, so it calls through this
                // updated state to reach the newest gesture.
                val gesture = rememberUpdatedState(micGesture)
                // The box's root position is written to recorderPosition on every placement, for
                // the gesture to read.
                Box(
                    Modifier.testTag("chat_voice")
                        .onGloballyPositioned { recorderPosition.value = it.positionInRoot() }
                        .pointerInput(Unit) { awaitEachGesture { gesture.value(this) } }
                        .padding(12.dp),
                ) { Text(if (videoMode.value) "🎥" else "🎤") }
            } else ChatSendButton(
                description = LynxLocale.tr("Отправить", "Send"),
                enabled = text.value.isNotBlank(),
                onClick = {
                    val body = text.value.trim()
                    if (body.isNotEmpty()) {
                        // Sends the trimmed text and clears the field; the edit and reply are
                        // cleared by the caller's onSend.
                        onSend(body)
                        text.value = ""
                    }
                },
                onLongClick = onLongSend,
                modifier = Modifier.testTag("chat_send"),
            )
        }
    }
}
