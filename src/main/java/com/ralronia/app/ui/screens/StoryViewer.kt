/*
 * Builds the feed's stories row and the full-screen story viewer. buildStoryGroups turns a flat
 * story list into per-author groups, and FeedStoryRow and StoryAvatarRing display those groups.
 * StoryViewerDialog tracks its place with a group index and a story index, and goNext and
 * goPrevious move between stories; the tap, drag and timer paths all call these functions, so they
 * must keep both indexes in range. Stories are held, which freezes the progress bar and the video,
 * while any menu, sheet or dialog is open, the caption is expanded or a reply is being typed. The
 * small function classes at the end supply lazy-list keys and click handlers.
 */
package com.ralronia.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ProfileLinks
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.StoryDto
import com.ralronia.app.data.StoryUiPrefs
import com.ralronia.app.data.StoryViewerDto
import com.ralronia.app.data.formatMessageTime
import com.ralronia.app.data.resolveMediaUrl
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.LynxDropdownMenu
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxModalBottomSheet
import com.ralronia.app.ui.components.LynxTextureVideo
import com.ralronia.app.ui.components.rememberLynxVideo
import com.ralronia.app.ui.components.saveMediaToGallery
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** How long an image or text story stays up before the viewer moves on. */
private const val STORY_DURATION_MS = 5_000L

/**
 * Stories grouped by author: the viewer's own group first, then the others in the order their
 * first story comes in the list; each group's stories oldest first. Authors whose ids are in
 * hiddenAuthors are left out.
 */
fun buildStoryGroups(stories: List<StoryDto>, hiddenAuthors: Set<Long>): List<StoryGroup> =
    stories.filter { it.author != null && it.author.id !in hiddenAuthors }
        .groupBy { it.author!!.username }
        .map { (username, items) ->
            val author = items.first().author!!
            // The title falls back to the username when the display name is blank. Stories are
            // sorted by created_at compared as text, with a missing date treated as empty text, so
            // undated stories come first. The descending sort that follows is stable, so every
            // group without an owned story keeps its first-appearance order.
            StoryGroup(username, author.display_name.ifBlank { username }, author.avatar_url.orEmpty(), items.sortedBy { it.created_at.orEmpty() })
        }
        .sortedByDescending { group -> group.items.any { it.owned_by_me } }

/** The author's avatar in a ring: coloured while the group holds a story not yet viewed, grey after. */
@Composable
fun StoryAvatarRing(group: StoryGroup, modifier: Modifier = Modifier, avatarSize: Dp = 56.dp) {
    // The viewer's own stories never count as unseen, so a group made only of them always gets the
    // grey ring.
    val unseen = group.items.any { !it.viewed_by_me && !it.owned_by_me }
    val ring = if (unseen) Brush.linearGradient(listOf(Color(0xFFFF9500), Color(0xFFFF2D55), Color(0xFFAF52DE)))
    else Brush.linearGradient(listOf(Color.Gray, Color.Gray))
    Box(modifier.border(2.5.dp, ring, CircleShape), contentAlignment = Alignment.Center) {
        AvatarView(group.title, group.avatarUrl, avatarSize, enablePreview = false)
    }
}

internal fun isCaptionExpanded(captionExpanded: MutableState<Boolean>): Boolean = captionExpanded.value

internal fun setPaused(paused: MutableState<Boolean>, value: Boolean) {
    paused.value = value
}

/** The next story of the group, else the next group's first, else the viewer closes. */
internal fun goNext(group: StoryGroup, groups: List<StoryGroup>, onDismiss: () -> Unit, storyIndex: MutableIntState, groupIndex: MutableIntState) {
    // For example, with 3 stories at storyIndex 2 (the last), the viewer moves to the next group's
    // story 0; on the last group it closes instead.
    when {
        storyIndex.intValue < group.items.lastIndex -> storyIndex.intValue += 1
        groupIndex.intValue < groups.lastIndex -> {
            groupIndex.intValue += 1
            storyIndex.intValue = 0
        }
        else -> onDismiss()
    }
}

/** The previous story of the group, else the previous group's last; on the very first it stays. */
internal fun goPrevious(groups: List<StoryGroup>, storyIndex: MutableIntState, groupIndex: MutableIntState) {
    // An empty previous group has lastIndex -1, which coerceAtLeast(0) clamps to 0. The viewer's
    // lookup then finds no story and closes. At the first story of the first group nothing
    // changes.
    when {
        storyIndex.intValue > 0 -> storyIndex.intValue -= 1
        groupIndex.intValue > 0 -> {
            groupIndex.intValue -= 1
            storyIndex.intValue = groups[groupIndex.intValue].items.lastIndex.coerceAtLeast(0)
        }
    }
}

/** Releasing a vertical drag: far enough down closes the viewer, far enough up opens the owner's viewers. */
internal class StoryDragEndAction(
    private val story: StoryDto,
    private val onDismiss: () -> Unit,
    private val dragY: MutableFloatState,
    private val viewersOpen: MutableState<Boolean>,
) : () -> Unit {
    /**
     * dragY is reset before deciding, so the screen springs back whether the drag closes the
     * viewer, opens the viewers sheet or does nothing.
     */
    override fun invoke() {
        val y = dragY.floatValue
        dragY.floatValue = 0f
        // The total drag is in pixels. For example, y = 200 closes the viewer. y = -200 opens the
        // viewers sheet only on the viewer's own story and does nothing otherwise, and anything
        // between -120 and 160 just snaps back.
        if (y > 160f) onDismiss() else if (y < -120f && story.owned_by_me) viewersOpen.value = true
    }
}

internal class StoryDragCancelAction(private val dragY: MutableFloatState) : () -> Unit {
    override fun invoke() {
        dragY.floatValue = 0f
    }
}

internal class StoryVerticalDragAction(private val dragY: MutableFloatState) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, amount: Float) {
        // Consuming each move keeps the other pointer-input detectors on the same box from also
        // acting on this drag. The deltas add up to the total that the drag-end action reads.
        change.consume()
        dragY.floatValue += amount
    }
}

/**
 * Viewer ids serve as lazy-list keys, so each row keeps its item state when the list reloads.
 */
internal fun storyViewerKey(viewer: StoryViewerDto): Any = viewer.id

internal fun storyViewerOpenProfileClickAction(onOpenProfile: (String) -> Unit, viewer: StoryViewerDto): () -> Unit =
    { onOpenProfile(viewer.username) }

@Composable
internal fun ReactionEmojiView(emoji: String) {
    Text(emoji, Modifier.padding(6.dp), fontSize = 18.sp)
}

/** The story's link on the clipboard. */
internal fun copyStoryLink(context: Context, storyId: Long) {
    // The link built by ProfileLinks.forStory is put on the clipboard as plain text, then a toast
    // confirms the copy.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("Lynx", ProfileLinks.forStory(storyId)))
    Toast.makeText(context, "Ссылка скопирована", Toast.LENGTH_SHORT).show()
}

/** The story's photo or video saved to the gallery. */
internal fun saveStoryMedia(context: Context, story: StoryDto) {
    // When the media URL cannot be resolved the function returns quietly, with no toast.
    val url = resolveMediaUrl(story.media_url) ?: return
    // The save runs in a new MainScope that belongs to no composition, so it finishes and shows
    // its toast even if the viewer closes first.
    MainScope().launch {
        val saved = saveMediaToGallery(context, url, story.media_kind == "video")
        Toast.makeText(context, if (saved) "Сохранено в галерею" else "Не удалось сохранить", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Full-screen stories, opened at startGroupIndex (and that group's startStoryIndex): taps on the left third go back and elsewhere
 * forward, holding pauses, a long-press drag sideways changes story, a drag down closes and a drag
 * up shows the owner's viewers. Each story shown is reported to onStoryViewed. Owners get the
 * views and the edit, archive and delete menu; others react, reply, share, mute, hide and report.
 * The menu's story-notification toggle goes through toggleStoryNotifications, which keeps each
 * author's state in StoryUiPrefs; onToggleNotifications, which would send the toggle a second
 * time, is not called.
 */
@Composable
fun StoryViewerDialog(
    groups: List<StoryGroup>,
    startGroupIndex: Int,
    chats: List<ChatDto>,
    onStoryViewed: (Long) -> Unit,
    onReactStory: (Long, String) -> Unit,
    onOpenProfile: (String) -> Unit,
    @Suppress("UNUSED_PARAMETER") onToggleNotifications: (String, Boolean) -> Unit,
    onReplyStory: (Long, String, String) -> Unit,
    onShareStoryToChat: (Long, Long) -> Unit,
    onHideAuthor: (String) -> Unit,
    onReportStory: (Long) -> Unit,
    onEditStory: (Long, String, String, String, Int) -> Unit,
    onDeleteStory: (Long) -> Unit,
    onArchiveStory: (Long) -> Unit,
    storyViewers: Map<Long, List<StoryViewerDto>>,
    storyViewersLoadingFor: Long?,
    onLoadStoryViewers: (Long) -> Unit,
    onCreateStory: () -> Unit,
    onDismissRequest: () -> Unit,
    startStoryIndex: Int = 0,
) {
    // Both indexes are remembered once, so later changes to startGroupIndex or startStoryIndex do
    // not move an open viewer.
    val groupIndex = remember { mutableIntStateOf(startGroupIndex) }
    val storyIndex = remember { mutableIntStateOf(startStoryIndex) }
    val group = groups.getOrNull(groupIndex.intValue)
    // The story index is clamped only for this lookup and the state itself is left alone. For
    // example, index 4 in a group that has shrunk to 3 shows story 2, and an empty group gives
    // lastIndex -1, which finds nothing and leads to the dismiss below.
    val story = group?.items?.getOrNull(storyIndex.intValue.coerceAtMost(group.items.lastIndex))
    if (group == null || story == null) {
        // The group went away (archived, deleted, hidden): nothing is left to show.
        LaunchedEffect(Unit) { onDismissRequest() }
        // This return comes before the remaining remember calls, so those are made only while a
        // story exists.
        return
    }
    val context = LocalContext.current
    val paused = remember { mutableStateOf(false) }
    val captionExpanded = remember { mutableStateOf(false) }
    val menuOpen = remember { mutableStateOf(false) }
    val editOpen = remember { mutableStateOf(false) }
    val shareOpen = remember { mutableStateOf(false) }
    val deleteConfirm = remember { mutableStateOf(false) }
    val viewersOpen = remember { mutableStateOf(false) }
    val replyText = remember { mutableStateOf("") }
    val dragY = remember { mutableFloatStateOf(0f) }
    val gestureWidth = remember { mutableIntStateOf(0) }
    // Keyed on the story id, so each new story starts with an empty bar, while pauses inside one
    // story keep the fill reached so far.
    val progress = remember(story.id) { mutableFloatStateOf(0f) }
    // The authors whose story notifications are on, as StoryUiPrefs keeps them past this viewer.
    val storyPrefs = remember { StoryUiPrefs(context) }
    // The stored set is read once when the viewer opens. After that, toggles update it through
    // this state.
    val notifications = remember { mutableStateOf(storyPrefs.notifications()) }
    val held = paused.value || menuOpen.value || editOpen.value || shareOpen.value || deleteConfirm.value ||
        viewersOpen.value || captionExpanded.value || replyText.value.isNotEmpty()
    // Runs once per story shown: it collapses the caption and reports the view, except on the
    // viewer's own stories.
    LaunchedEffect(story.id) {
        captionExpanded.value = false
        if (!story.owned_by_me) onStoryViewed(story.id)
    }
    // The bar fills while nothing holds the story; a full bar moves on.
    LaunchedEffect(story.id, held) {
        // The effect is keyed on held, so every hold cancels the loop and every release starts it
        // again, resuming from the stored progress.
        if (held) return@LaunchedEffect
        // The first frame sets the baseline, so time spent held is never added to the bar.
        var last = withFrameMillis { it }
        while (progress.floatValue < 1f) {
            val now = withFrameMillis { it }
            // Each frame adds its elapsed time over 5000 ms. A 16 ms frame adds 0.0032, so the bar
            // fills in about 312 such frames.
            progress.floatValue += (now - last) / STORY_DURATION_MS.toFloat()
            last = now
        }
        goNext(group, groups, onDismissRequest, storyIndex, groupIndex)
    }
    // The viewers are requested each time the sheet opens, so reopening it refreshes the list.
    LaunchedEffect(viewersOpen.value) { if (viewersOpen.value) onLoadStoryViewers(story.id) }
    Dialog(onDismissRequest, DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        // Only a downward drag moves the content on screen; an upward drag adds nothing to the
        // translation.
        Box(Modifier.fillMaxSize().background(Color.Black).graphicsLayer { translationY = dragY.floatValue.coerceAtLeast(0f) }) {
            StoryMedia(story, !held)
            Box(
                Modifier.fillMaxSize()
                    .onSizeChanged { gestureWidth.intValue = it.width }
                    // Keyed on the groups' shape, not the lists: a story marked viewed replaces
                    // the lists, and restarting the detectors then would drop a tap in progress.
                    .pointerInput(groupIndex.intValue, group.items.size, groups.size, captionExpanded.value) {
                        // While the caption is expanded, no tap detector is installed. Because
                        // captionExpanded is one of the keys, the block runs again and installs
                        // one once the caption collapses.
                        if (isCaptionExpanded(captionExpanded)) return@pointerInput
                        detectTapGestures(
                            onPress = { offset -> PressGestureHandler(paused).invoke(this, offset) },
                            onTap = TapNavigationHandler(gestureWidth, groups, storyIndex, groupIndex, group, onDismissRequest),
                        )
                    }
                    .pointerInput(groupIndex.intValue, group.items.size, groups.size, captionExpanded.value) {
                        // This second detector is keyed on the same shape values as the tap
                        // detector, and it receives both indexes and the group list so it can
                        // change story.
                        StoryDragGestureHandler(captionExpanded, paused, groups, storyIndex, groupIndex, group, onDismissRequest).invoke(this)
                    }
                    .pointerInput(story.id, story.owned_by_me, captionExpanded.value) {
                        // Keyed on the story and whether it is the viewer's own, so the release
                        // threshold for opening viewers always uses the story now shown.
                        StoryVerticalDragGesture(captionExpanded, story, onDismissRequest, dragY, viewersOpen).invoke(this)
                    },
            )
            Column(Modifier.fillMaxWidth().align(Alignment.TopStart).padding(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                    // One segment per story: earlier ones are full, the current one shows the
                    // progress and later ones are empty. For example, 4 stories at index 1 with
                    // progress 0.4 give 1, 0.4, 0 and 0.
                    group.items.forEachIndexed { i, _ ->
                        val fill = when {
                            i < storyIndex.intValue -> 1f
                            i == storyIndex.intValue -> progress.floatValue.coerceIn(0f, 1f)
                            else -> 0f
                        }
                        Box(Modifier.weight(1f).height(3.dp).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.35f))) {
                            Box(Modifier.fillMaxWidth(fill).height(3.dp).background(Color.White))
                        }
                    }
                }
                Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The viewer is dismissed before the profile opens, so the profile is not
                    // shown under this dialog.
                    Row(Modifier.weight(1f).clickable { onDismissRequest(); onOpenProfile(group.username) }, verticalAlignment = Alignment.CenterVertically) {
                        AvatarView(group.title, group.avatarUrl, 36.dp, enablePreview = false)
                        Column(Modifier.padding(start = 8.dp)) {
                            Text(group.title, color = Color.White, fontWeight = FontWeight.SemiBold)
                            Text(formatMessageTime(story.created_at), color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    Box {
                        LynxIconButton(onClick = { menuOpen.value = true }) {
                            Icon(LynxIcons.Default.MoreVert, "Меню истории", tint = Color.White)
                        }
                        LynxDropdownMenu(menuOpen.value, { menuOpen.value = false }) {
                            // The author's name is trimmed and lower-cased before it is looked up
                            // in the stored set, so stored names must use that same form.
                            StoryViewerDialogMenuContent(
                                story, menuOpen, editOpen, onArchiveStory, onDismissRequest,
                                group.username.trim().lowercase() in notifications.value,
                                { name, enable ->
                                    MainScope().launch {
                                        // A new API client is built from the saved session on
                                        // every toggle, and the result is reported through a
                                        // toast.
                                        val api = ApiFactory.create(SessionStore(context))
                                        toggleStoryNotifications(api, name, storyPrefs, enable, { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }, notifications)
                                    }
                                },
                                group, onHideAuthor, context, shareOpen, deleteConfirm, onReportStory,
                            ).invoke(this)
                        }
                    }
                    LynxIconButton(onClick = onDismissRequest) {
                        Icon(LynxIcons.Default.Close, "Закрыть", tint = Color.White)
                    }
                }
            }
            Column(Modifier.fillMaxWidth().align(Alignment.BottomStart)) {
                // The caption bar appears only for stories that have both media and text; a
                // text-only story shows its text in StoryMedia instead.
                if (story.media_url.isNotBlank() && story.text.isNotBlank()) {
                    StoryCaption(story.text, captionExpanded.value, { captionExpanded.value = it }, Modifier.fillMaxWidth(), OpenProfileAndDismiss(onDismissRequest, onOpenProfile))
                }
                if (story.owned_by_me) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Tapping the views label opens the same viewers sheet that a swipe up
                        // opens.
                        Box(Modifier.weight(1f).clickable(onClick = OpenViewersAction(viewersOpen))) { StoryViewsLabel(story) }
                        LynxIconButton(onClick = { onDismissRequest(); onCreateStory() }) {
                            Icon(LynxIcons.Default.Add, "Новая история", tint = Color.White)
                        }
                    }
                } else {
                    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        TextField(
                            replyText.value, { replyText.value = it },
                            Modifier.weight(1f),
                            placeholder = { Text("Ответить…", color = Color.White.copy(alpha = 0.7f)) },
                            shape = RoundedCornerShape(24.dp),
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.White.copy(alpha = 0.15f), unfocusedContainerColor = Color.White.copy(alpha = 0.15f),
                                focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                                focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
                            ),
                        )
                        ReplyBar(replyText, onReplyStory, story, group)()
                        // Like and share are shown only while the reply field is blank, which
                        // leaves the field room while typing.
                        if (replyText.value.isBlank()) {
                            Box(Modifier.semantics(mergeDescendants = true) { contentDescription = "Нравится" }) {
                                // The like button counts as active when any of the story's
                                // reactions is marked as the viewer's own.
                                StoryLikeButton(onReactStory, story, story.reactions.any { it.reacted_by_me })()
                            }
                            ShareStoryButton(shareOpen)
                        }
                    }
                }
            }
        }
        if (shareOpen.value) {
            LynxModalBottomSheet({ shareOpen.value = false }) {
                Text("Отправить в чат", Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                LazyColumn {
                    // Rows are keyed by chat id. A tap closes the sheet and shares this story into
                    // that chat.
                    items(chats.size, { chats[it].id }) { i ->
                        val chat = chats[i]
                        Row(
                            Modifier.fillMaxWidth().clickable { shareOpen.value = false; onShareStoryToChat(story.id, chat.id) }.padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            AvatarView(chatTitle(chat), chat.peer?.avatar_url, 40.dp, enablePreview = false)
                            Text(chatTitle(chat), Modifier.padding(start = 12.dp))
                        }
                    }
                }
            }
        }
        if (viewersOpen.value) {
            LynxModalBottomSheet({ viewersOpen.value = false }) {
                StoryViewsLabel(story)
                // A story with no viewers shows the loading text while its viewers are being
                // fetched and the empty text otherwise; the list below is still composed, just
                // empty.
                val viewers = storyViewers[story.id].orEmpty()
                if (viewers.isEmpty()) {
                    Text(
                        if (storyViewersLoadingFor == story.id) "Загрузка…" else "Пока никто не посмотрел",
                        Modifier.fillMaxWidth().padding(24.dp), textAlign = TextAlign.Center,
                    )
                }
                // Picking a viewer closes the sheet and the story viewer before opening that
                // person's profile.
                LazyColumn(content = StoryViewersLazyColumnContent(viewers) { viewersOpen.value = false; onDismissRequest(); onOpenProfile(it) })
            }
        }
        if (editOpen.value) StoryEditDialog(story, { editOpen.value = false }, onEditStory)
        if (deleteConfirm.value) {
            AlertDialog(
                onDismissRequest = { deleteConfirm.value = false },
                title = { Text("Удалить историю?") },
                confirmButton = {
                    TextButton(onClick = { deleteConfirm.value = false; onDeleteStory(story.id); onDismissRequest() }) { Text("Удалить") }
                },
                dismissButton = { TextButton(onClick = { deleteConfirm.value = false }) { Text("Отмена") } },
            )
        }
    }
}

/** The story itself: its photo, its video (playing while not held) or its text on a gradient. */
@Composable
private fun StoryMedia(story: StoryDto, playing: Boolean) {
    val url = resolveMediaUrl(story.media_url)
    when {
        // A story whose media URL is blank or cannot be resolved is drawn as its text on a fixed
        // gradient.
        url == null || story.media_url.isBlank() -> Box(
            Modifier.fillMaxSize().background(Brush.linearGradient(listOf(Color(0xFF442960), Color(0xFF16445A)))),
            contentAlignment = Alignment.Center,
        ) {
            Text(story.text, Modifier.padding(24.dp), color = Color.White, fontSize = 26.sp, textAlign = TextAlign.Center)
        }
        // The video starts on its own, but it plays only while the story is not held, so it pauses
        // together with the progress bar.
        story.media_kind == "video" -> LynxTextureVideo(rememberLynxVideo(url, autoPlay = true), Modifier.fillMaxSize(), playing = playing)
        else -> AsyncImage(url, "История", Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
    }
}

/** The owner's edit of a story: its caption and who sees it. */
@Composable
private fun StoryEditDialog(story: StoryDto, onClose: () -> Unit, onEditStory: (Long, String, String, String, Int) -> Unit) {
    // Both fields start from the story when the dialog opens and change only locally until the
    // edit is saved.
    val caption = remember { mutableStateOf(story.text) }
    val visibility = remember { mutableStateOf(story.visibility) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Изменить историю") },
        text = {
            Column {
                OutlinedTextField(caption.value, { caption.value = it }, Modifier.fillMaxWidth(), label = { Text("Подпись") })
                VisibilityOptionsContent({ visibility.value = it }, visibility.value)()
            }
        },
        confirmButton = {
            // 0 hours keeps the story's expiry as it is.
            TextButton(onClick = { onClose(); onEditStory(story.id, caption.value, visibility.value, story.album_name, 0) }) { Text("Сохранить") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Отмена") } },
    )
}

/** Labels and icons of the story menu and the reply bar. */
internal object `ComposableSingletons$StoryExperienceKt` {
    val lambda_4: @Composable () -> Unit = { Text("Изменить") }
    val lambda_5: @Composable () -> Unit = { Icon(LynxIcons.Default.Edit, null) }
    val lambda_6: @Composable () -> Unit = { Text("В архив") }
    val lambda_7: @Composable () -> Unit = { Icon(LynxIcons.Default.Archive, null) }
    val lambda_8: @Composable () -> Unit = { Text("Скрыть истории автора") }
    val lambda_9: @Composable () -> Unit = { Icon(LynxIcons.Default.VisibilityOff, null) }
    val lambda_10: @Composable () -> Unit = { Text("Сохранить") }
    val lambda_11: @Composable () -> Unit = { Icon(LynxIcons.Default.Download, null) }
    val lambda_12: @Composable () -> Unit = { Text("Копировать ссылку") }
    val lambda_13: @Composable () -> Unit = { Icon(LynxIcons.Default.Link, null) }
    val lambda_14: @Composable () -> Unit = { Text("Поделиться") }
    val lambda_15: @Composable () -> Unit = { Icon(LynxIcons.Default.Share, null) }
    val lambda_16: @Composable () -> Unit = { Text("Удалить") }
    val lambda_17: @Composable () -> Unit = { Icon(LynxIcons.Default.Delete, null) }
    val lambda_18: @Composable () -> Unit = { Text("Пожаловаться") }
    val lambda_19: @Composable () -> Unit = { Icon(LynxIcons.Default.Report, null) }
    val lambda_22: @Composable () -> Unit = { Icon(LynxIcons.Default.Send, "Отправить ответ", tint = Color.White) }
}

/** The feed's stories row: the viewer's own tile (view, or add a story), then one ring per author. */
@Composable
internal fun FeedStoryRow(storyGroups: List<StoryGroup>, storyViewerGroupIndex: MutableState<Int?>, createStoryOpen: MutableState<Boolean>) {
    // This is -1 when the viewer has no story. Since no index equals -1, every group then appears
    // among the others.
    val own = storyGroups.indexOfFirst { group -> group.items.any { it.owned_by_me } }
    val others = storyGroups.indices.filter { it != own }
    LazyRow(contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // The own tile always comes first under the fixed key "own" and receives own even when it
        // is -1.
        item(key = "own") { FeedStoryItemContent(own, storyGroups, storyViewerGroupIndex, createStoryOpen) }
        // Each remaining ring is keyed by username, so a ring keeps its place and state when the
        // list changes.
        items(others.size, key = { storyGroups[others[it]].username }) { i -> StoryGroupItem(this, i, others, storyGroups, storyViewerGroupIndex) }
    }
}

/** The stories row's first cell: a new story. */
internal fun AddStoryItem(onAddStory: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    Column(Modifier.width(68.dp).clickable(onClick = onAddStory), horizontalAlignment = Alignment.CenterHorizontally) {
        // The add tile has the same 62 dp round background as the other cells in the row.
        Box(Modifier.size(62.dp).background(MaterialTheme.colorScheme.surfaceVariant, CircleShape), contentAlignment = Alignment.Center) {
            Icon(LynxIcons.Default.Add, null)
        }
        Text("Новая история", Modifier.padding(top = 4.dp), style = MaterialTheme.typography.labelSmall, maxLines = 1)
    }
}

internal object StoryGroupKey : (StoryGroup) -> Any {
    /**
     * Groups are keyed by username, the same key buildStoryGroups groups by.
     */
    override fun invoke(group: StoryGroup): Any = group.username
}

internal object StoryContentType : (StoryGroup) -> Any? {
    override fun invoke(group: StoryGroup): Any? = "story"
}

internal class StoryKeyFunction(private val key: (StoryGroup) -> Any, private val groups: List<StoryGroup>) : (Int) -> Any {
    /**
     * Turns a lazy-list index into a key by looking up the group at that index, so the list must
     * be the same one the items are drawn from.
     */
    override fun invoke(index: Int): Any = key(groups[index])
}

internal class StoryContentTypeFunction(private val contentType: (StoryGroup) -> Any?, private val groups: List<StoryGroup>) : (Int) -> Any? {
    /**
     * Gives each index the content type of the group at that index; StoryContentType returns
     * "story" for every group.
     */
    override fun invoke(index: Int): Any? = contentType(groups[index])
}

internal class StoryClickHandler(private val onOpenStory: (String) -> Unit, private val group: StoryGroup) : () -> Unit {
    /**
     * Opens the stories by the group's username rather than by its position in the list.
     */
    override fun invoke() = onOpenStory(group.username)
}
