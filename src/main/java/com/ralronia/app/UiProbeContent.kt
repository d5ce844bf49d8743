/*
 * Renders one fixed UI scene, picked by the host activity's "mode" intent extra, using sample data
 * built in place. UiProbeContent tests that extra against the branches of a single when, top to
 * bottom; the first match decides what is composed, and an unmatched or missing mode falls through
 * to a default chat. Most branches build DTOs around one shared peer plus files the activity is
 * expected to have placed in its cache directory, then pass them to the real screens with
 * do-nothing callbacks. ProbeChatScreen and ProbeChatsScreen wrap ChatScreen and ChatsScreen so
 * each branch supplies only the arguments it varies. A few branches keep remembered state so taps,
 * back gestures or deletions change what is shown.
 */
package com.ralronia.app

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CallUiState
import com.ralronia.app.data.ChatActivityDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.CommentDto
import com.ralronia.app.data.LynxJson
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.PostAuthorDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.ReplyPreviewDto
import com.ralronia.app.data.StoryDto
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.components.ChatAttachmentReview
import com.ralronia.app.ui.components.GalleryMediaItem
import com.ralronia.app.ui.components.LocalCallPip
import com.ralronia.app.ui.components.RoundVideoRecorder
import com.ralronia.app.ui.components.LocalEdgeBackProgress
import com.ralronia.app.ui.components.LynxGalleryPicker
import com.ralronia.app.ui.components.LynxVideoPlayer
import com.ralronia.app.ui.screens.AvatarPreview
import com.ralronia.app.ui.screens.CallScreen
import com.ralronia.app.ui.screens.ChatScreen
import com.ralronia.app.ui.screens.ChatsScreen
import com.ralronia.app.ui.screens.CommentsSheet
import com.ralronia.app.ui.screens.CommunityCreateScreen
import com.ralronia.app.ui.screens.CreatePostSheet
import com.ralronia.app.ui.screens.MediaViewerScreen
import com.ralronia.app.ui.screens.NotificationsScreen
import com.ralronia.app.ui.screens.PostCard
import com.ralronia.app.ui.screens.ProfileScreen
import com.ralronia.app.ui.screens.SettingsScreen
import com.ralronia.app.ui.screens.StoryComposerDialog
import com.ralronia.app.ui.screens.StoryViewerDialog
import com.ralronia.app.ui.screens.buildStoryGroups
import java.io.File

/**
 * Chooses and composes a probe scene from activity.intent's "mode" extra. The extra is read again
 * in each branch condition instead of once into a local, so branch order matters: the two prefix
 * checks come first and would capture any mode starting with those prefixes before an exact-match
 * branch could see it. feedImage is the main sample image; the other media is looked up by fixed
 * names under activity.cacheDir, and the scenes expect those files to exist already.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UiProbeContent(activity: UiProbeActivity, feedImage: File) {
    // Shared chat partner for most scenes; its id equals the chat id used below, and its very long
    // display name stresses the chat header layout.
    val peer = ChatPeerDto(
        987654321L,
        "probe",
        "Очень длинное имя пользователя для проверки прокрутки заголовка",
        online = true
    )
    when {
        // The `!!` cannot throw here: orEmpty turns a null extra into "", which fails startsWith,
        // so this branch only runs when the extra is present. The full mode string is passed on so
        // the callee can read any suffix.
        activity.intent.getStringExtra("mode").orEmpty().startsWith("fix128") -> InviteReadProbe(activity.intent.getStringExtra("mode")!!, activity)
        activity.intent.getStringExtra("mode").orEmpty().startsWith("fix127") -> LatestFixProbe(activity.intent.getStringExtra("mode")!!, activity)
        activity.intent.getStringExtra("mode") == "gallery" -> {
            // Starts open so the picker appears immediately; dismissing hides it and leaves only
            // the counter text.
            var open by remember { mutableStateOf(true) }
            var selectedCount by remember { mutableIntStateOf(0) }
            Text("Выбрано: $selectedCount")
            // The picker receives three preloaded items (two PNGs and one MP4 flagged true) in
            // place of querying the device. Only multi-select updates the counter, with the size
            // of the list it gets back.
            LynxGalleryPicker(
                visible = open,
                preloadedItems = listOf(
                    GalleryMediaItem(Uri.fromFile(feedImage), "image/png", false),
                    GalleryMediaItem(Uri.fromFile(File(activity.cacheDir, "probe-portrait.png")), "image/png", false),
                    GalleryMediaItem(Uri.fromFile(File(activity.cacheDir, "probe-record.mp4")), "video/mp4", true)
                ),
                onDismiss = { open = false },
                onSelected = {},
                onSelectedMany = { selectedCount = it.size }
            )
        }
        // Renders a single message so its bubble alignment can be checked for each kind, on either
        // side of the chat.
        activity.intent.getStringExtra("mode") in listOf("alignment-emoji", "alignment-photo", "alignment-round", "alignment-video", "alignment-voice", "alignment-file", "alignment-text") -> {
            // Strips the prefix, so for example "alignment-round" becomes "round".
            val mode = activity.intent.getStringExtra("mode").orEmpty().removePrefix("alignment-")
            // Defaults to true, meaning the sender is 1L, which matches the me value passed below,
            // so the bubble counts as outgoing; false makes the peer the sender.
            val mine = activity.intent.getBooleanExtra("alignmentMine", true)
            // Maps the probe name to a message kind. "round" becomes "video" and "video" becomes
            // "media_video", while "emoji" and "text" both stay plain "text".
            val messageKind = when (mode) { "photo" -> "photo"; "video" -> "media_video"; "round" -> "video"; "voice" -> "voice"; "file" -> "file"; else -> "text" }
            // Photo uses feedImage, voice uses probe-voice.m4a, and every other mode, including
            // text and emoji, points at probe-player.mp4; text messages drop the URL in the next
            // step anyway.
            val mediaFile = if (mode == "photo") feedImage else if (mode == "voice") File(activity.cacheDir, "probe-voice.m4a") else File(activity.cacheDir, "probe-player.mp4")
            // toURI gives a file: URI string, the form that media_url carries throughout this
            // file.
            val mediaUri = mediaFile.toURI().toString()
            // Only emoji, text and file get a body; media kinds are sent with an empty string.
            val body = when (mode) { "emoji" -> "🔥❤️🙂"; "text" -> "Проверка стороны сообщения"; "file" -> "Документ"; else -> "" }
            // Message 71 carries a 30000 ms duration whatever its kind. media_url stays empty only
            // for "text", so emoji and text bubbles render without media.
            ProbeChatScreen(
                ChatDto(987654321L, peer = peer),
                listOf(MessageDto(71, 987654321L, if (mine) 1L else peer.id, body, messageKind, media_url = if (messageKind != "text") mediaUri else "", duration_ms = 30000)),
                1L
            )
        }
        // Groups the quick-* scenes. Notice and avatar render standalone screens; the other five
        // share a message fixture and the chat/list switch below.
        activity.intent.getStringExtra("mode") in listOf("quick-voice", "quick-circle", "quick-inline", "quick-select", "quick-edge", "quick-avatar", "quick-notice") -> {
            val mode = activity.intent.getStringExtra("mode")
            if (mode == "quick-notice") {
                // One unread post_like notification from the shared peer; the other constructor
                // fields are left null.
                NotificationsScreen(
                    listOf(NotificationDto(900, "post_like", "оценил публикацию", null, null, null, null, false, peer)),
                    false, {}, {}, {}, {}
                )
            } else if (mode == "quick-avatar") {
                // Shows an avatar preview with probe-feed.png as the current image and
                // probe-portrait.png as the only history entry.
                AvatarPreview(
                    File(activity.cacheDir, "probe-feed.png").toURI().toString(),
                    "Lynx",
                    "",
                    listOf(File(activity.cacheDir, "probe-portrait.png").toURI().toString()),
                    emptyList(),
                    {}
                )
            } else {
                // Starts inside the chat; onBack flips it to false so the scene falls back to the
                // chat list.
                var inChat by remember { mutableStateOf(true) }
                // Picks messages by mode. quick-edge and quick-select both land in the else
                // branch, so they share the same four-message fixture.
                val fixture = when (mode) {
                    "quick-voice" -> listOf(
                        MessageDto(71, 987654321L, peer.id, "", "voice", media_url = File(activity.cacheDir, "probe-quick-voice.wav").toURI().toString(), duration_ms = 15000)
                    )
                    "quick-circle" -> listOf(
                        MessageDto(71, 987654321L, peer.id, "", "video", media_url = File(activity.cacheDir, "probe-quick-circle.mp4").toURI().toString(), duration_ms = 4000)
                    ) + (80L..85L).map {
                        // Fills ids 80 through 85 inclusive, six messages of twelve repeated lines
                        // each, so the two round videos (71 from the peer, 72 from me) end up far
                        // apart and the list has to scroll; eight messages in total.
                        MessageDto(it, 987654321L, peer.id, "Сообщение между кружками\n".repeat(12))
                    } + listOf(
                        MessageDto(72, 987654321L, 1L, "", "video", media_url = File(activity.cacheDir, "probe-quick-circle.mp4").toURI().toString(), duration_ms = 4000)
                    )
                    "quick-inline" -> listOf(
                        MessageDto(71, 987654321L, peer.id, "", "media_video", media_url = File(activity.cacheDir, "probe-player.mp4").toURI().toString(), duration_ms = 30000)
                    )
                    else -> listOf(
                        MessageDto(71, 987654321L, peer.id, "Выбери меня"),
                        MessageDto(72, 987654321L, 1L, "", "voice", media_url = File(activity.cacheDir, "probe-quick-voice.wav").toURI().toString(), duration_ms = 15000),
                        MessageDto(73, 987654321L, peer.id, "🙂"),
                        MessageDto(74, 987654321L, peer.id, "", "voice", media_url = File(activity.cacheDir, "probe-quick-voice.wav").toURI().toString(), duration_ms = 15000)
                    )
                }
                // Stacks the chat over the chat list so a back swipe can reveal the list
                // underneath.
                if (mode == "quick-edge") {
                    var progress by remember { mutableFloatStateOf(0f) }
                    // Remembered so the same lambda instance is provided on every recomposition;
                    // the chat reports swipe progress through LocalEdgeBackProgress, which updates
                    // progress.
                    val edgeProgress = remember { { value: Float -> progress = value } }
                    Box(Modifier.fillMaxSize()) {
                        Box(Modifier.statusBarsPadding()) {
                            // The list is always composed underneath; only the chat above it
                            // depends on inChat.
                            ProbeChatsScreen(listOf(ChatDto(987654321L, peer = peer.copy(display_name = "Тестовый чат"))), 1L)
                        }
                        if (inChat) {
                            // Only the chat screen sees this provider, so progress comes from its
                            // edge gesture alone.
                            CompositionLocalProvider(LocalEdgeBackProgress provides edgeProgress) {
                                ProbeChatScreen(ChatDto(987654321L, peer = peer), fixture, 1L, onBack = { inChat = false })
                            }
                        }
                        // Reading progress in this scope makes the Box recompose on each change,
                        // so the SideEffect below runs again after each commit with the new value.
                        val reportedProgress = progress
                        // Exposes the current edge-swipe progress to the probe host.
                        SideEffect { activity.title = "edgeProgress=$reportedProgress" }
                    }
                } else if (inChat) {
                    // Here the chat screen also receives a one-chat allChats list, unlike in the
                    // edge scene.
                    ProbeChatScreen(
                        ChatDto(987654321L, peer = peer), fixture, 1L,
                        onBack = { inChat = false },
                        allChats = listOf(ChatDto(987654321L, peer = peer))
                    )
                } else {
                    // After back, the list replaces the chat entirely; nothing in this scene sets
                    // inChat back to true.
                    Box(Modifier.statusBarsPadding()) {
                        ProbeChatsScreen(listOf(ChatDto(987654321L, peer = peer.copy(display_name = "Тестовый чат"))), 1L)
                    }
                }
            }
        }
        // "stories-own" marks the single story as owned by me, so the viewer's owner layout is
        // used; "stories" shows it as someone else's.
        activity.intent.getStringExtra("mode") in listOf("stories", "stories-own") -> {
            val own = activity.intent.getStringExtra("mode") == "stories-own"
            // One story from the shared peer with 3 views, grouped with an empty set as the second
            // argument, so the viewer opens on group index 0.
            val groups = buildStoryGroups(listOf(StoryDto(987654321L, peer, text = "Проверка расположения элементов истории", owned_by_me = own, views_count = 3)), emptySet())
            StoryViewerDialog(
                groups, 0, emptyList(),
                {}, { _, _ -> }, {}, { _, _ -> }, { _, _, _ -> }, { _, _ -> }, {}, {}, { _, _, _, _, _ -> }, {}, {},
                emptyMap(), null,
                {}, {}, {}
            )
        }
        // The composer opens on feedImage as its starting media.
        activity.intent.getStringExtra("mode") == "story-create" -> StoryComposerDialog({}, { _, _, _, _, _ -> }, Uri.fromFile(feedImage))
        activity.intent.getStringExtra("mode") == "media-preview" -> {
            val imagePreviewUrl = feedImage.toURI().toString()
            // A fake upload response whose preview URL is feedImage, with an empty list beside it.
            MediaViewerScreen(MediaUploadResponse(9901, "image", "", 0, null, imagePreviewUrl), emptyList(), false, {}, {}, {}, {}, {})
        }
        activity.intent.getStringExtra("mode") == "community-create" -> CommunityCreateScreen(emptyList(), {}, {})
        activity.intent.getStringExtra("mode") == "chat-album" -> {
            val albumFirstImageUrl = feedImage.toURI().toString()
            val albumSecondImageUrl = File(activity.cacheDir, "probe-portrait.png").toURI().toString()
            // A single outgoing photo message with two media_items, so the chat draws it as a
            // two-image album; media_url repeats the first image.
            ProbeChatScreen(
                ChatDto(987654321L, peer = peer),
                listOf(MessageDto(11, 987654321L, 1L, "Два момента ✨", "photo", media_url = albumFirstImageUrl, media_items = listOf(MediaAttachmentDto(1, "image", albumFirstImageUrl), MediaAttachmentDto(2, "image", albumSecondImageUrl)))),
                1L
            )
        }
        // Both camera modes open the composer without an initial URI, unlike story-create above.
        activity.intent.getStringExtra("mode") in listOf("story-camera130", "story-camera131") -> StoryComposerDialog({}, { _, _, _, _, _ -> })
        // LocalCallPip is true only for "pip", so the same connected video call shows either as
        // picture-in-picture or full screen.
        activity.intent.getStringExtra("mode") in listOf("pip", "call") -> CompositionLocalProvider(LocalCallPip provides (activity.intent.getStringExtra("mode") == "pip")) {
            Box(Modifier.fillMaxSize().statusBarsPadding()) { CallScreen(CallUiState(callId = 1L, peer = peer, kind = "video", phase = "connected"), {}, {}, {}, {}, {}, {}, {}, {}, {}, { _, _ -> }, { _, _ -> }) }
        }
        // Both modes share ProfileRouteContent, drawn with black as the local content color; it
        // gets the activity and can read the mode itself.
        activity.intent.getStringExtra("mode") in listOf("peer-posts", "profile-posts") -> CompositionLocalProvider(LocalContentColor provides Color.Black) {
            ProfileRouteContent(activity)
        }
        activity.intent.getStringExtra("mode") == "player" -> {
            // Full-screen player on probe-player.mp4; swiping down does nothing.
            LynxVideoPlayer(url = File(activity.cacheDir, "probe-player.mp4").toURI().toString(), modifier = Modifier.fillMaxSize(), onSwipeDown = {})
        }
        activity.intent.getStringExtra("mode") == "camera" -> {
            var open by remember { mutableStateOf(true) }
            // The recorder stays composed until it is dismissed; a finished recording is ignored.
            if (open) RoundVideoRecorder(onDismiss = { open = false }, onReady = { _, _ -> })
        }
        activity.intent.getStringExtra("mode") == "post-avatar" -> Box(Modifier.fillMaxSize().statusBarsPadding().padding(16.dp), contentAlignment = Alignment.TopStart) {
            val author = PostAuthorDto(id = 9901, username = "probe", display_name = "Автор публикации", avatar_url = feedImage.toURI().toString())
            // The author's avatar comes from feedImage, so the card header shows a real image.
            PostCard(PostDto(id = 99101, text = "Тест аватара", author = author), {}, {}, {})
        }
        // The user is parsed from JSON with the shared Gson instance, so only the listed fields
        // are set. Every privacy setting is "everyone" with empty lists, and every action is a
        // no-op.
        activity.intent.getStringExtra("mode") == "settings" -> SettingsScreen(
            LynxJson.gson.fromJson("""{"id":9901,"username":"lynx","display_name":"Lynx","avatar_history":[],"bio":""}""", UserDto::class.java),
            "everyone", emptyList(), emptyList(),
            "everyone", emptyList(),
            "everyone", emptyList(),
            "everyone", emptyList(),
            false, emptyList(),
            {}, {}, {}, { _, _ -> }, {},
            {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
            { _, _, _, _ -> }, {}, {}
        )
        // Same pattern as settings: a user with an empty bio and avatar history, empty lists, and
        // no-op actions.
        activity.intent.getStringExtra("mode") == "profile" -> ProfileScreen(
            LynxJson.gson.fromJson("""{"id":987654321,"username":"probe","display_name":"Проверка профиля","avatar_history":[],"bio":""}""", UserDto::class.java),
            false, emptyList(), emptyList(),
            { _, _, _, _ -> }, {}, {}, {}, { _, _ -> }, {}, {}, { _, _ -> }, { _, _ -> }, {}, { _, _ -> }, { _, _ -> }
        )
        activity.intent.getStringExtra("mode") == "feed" -> {
            // The chips only switch which one shows as selected; the three cards below are the
            // same under either scope.
            var feedScope by remember { mutableStateOf("global") }
            Scaffold(topBar = { TopAppBar(title = { Text("Лента") }) }) { inner ->
                Column(Modifier.fillMaxSize().padding(inner)) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(selected = feedScope == "global", onClick = { feedScope = "global" }, label = { Text("Все") })
                        FilterChip(selected = feedScope == "subscriptions", onClick = { feedScope = "subscriptions" }, label = { Text("Подписки") })
                    }
                    // Three cards compare a friend's post, my post (owned_by_me true) and another
                    // user's post that is explicitly not owned.
                    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        item { PostCard(PostDto(id = 99101, text = "Тот же длинный текст и одинаковая шапка у всех публичных карточек", author = PostAuthorDto(9902, "friend", "Друг")), {}, {}, {}) }
                        item { PostCard(PostDto(id = 99102, text = "Мой пост", author = PostAuthorDto(1, "probe", "Я"), owned_by_me = true), {}, {}, {}) }
                        item { PostCard(PostDto(id = 99103, text = "Чужой пост", author = PostAuthorDto(9903, "other", "Другой"), owned_by_me = false), {}, {}, {}) }
                    }
                }
            }
        }
        activity.intent.getStringExtra("mode") == "chats" -> {
            // Two chats: the first has a last message preview, the second has none and a different
            // username and name.
            val previewChats = listOf(
                ChatDto(id = 987654321L, peer = peer.copy(display_name = "Проверка свайпа"), last_message = MessageDto(91, 987654321L, peer.id, "Действия чата")),
                ChatDto(id = 987654322L, peer = peer.copy(username = "test2", display_name = "Второй чат"))
            )
            ProbeChatsScreen(previewChats, 1L)
        }
        // Opens the attachment review on two local images; sending is ignored.
        activity.intent.getStringExtra("mode") == "photo-review" -> ChatAttachmentReview(initial = listOf(Uri.fromFile(feedImage), Uri.fromFile(File(activity.cacheDir, "probe-portrait.png"))), onDismiss = {}, onSend = { _, _ -> })
        // Opens the post composer preloaded with the same two images, not busy, with publishing
        // ignored.
        activity.intent.getStringExtra("mode") == "post-composer" -> CreatePostSheet(busy = false, onDismiss = {}, onPublish = { _, _ -> }, authorName = "Lynx", initialMedia = listOf(Uri.fromFile(feedImage), Uri.fromFile(File(activity.cacheDir, "probe-portrait.png"))))
        activity.intent.getStringExtra("mode") in listOf("comments-delete") -> {
            // Held in remembered state so a deletion recomposes the sheet without that comment;
            // the single comment's author has id 1L, the same as me.
            var comments by remember {
                mutableStateOf(
                    listOf(CommentDto(901, 99101, "Комментарий для проверки удаления", null, peer.copy(id = 1L, display_name = "Lynx"), null, null, 0, false, true))
                )
            }
            // The post's comment count comes from the list size, so deleting the only comment
            // drops it from 1 to 0. The delete callback removes every comment with that id and
            // then reports true through respond.
            CommentsSheet(
                PostDto(99101, "Публикация", owned_by_me = true, comments = comments.size),
                comments,
                {}, { _, _ -> }, {}, {},
                1L,
                { id, respond -> comments = comments.filterNot { it.id == id }; respond(true) }
            )
        }
        else -> {
            // Default scene for any other mode or none: a short incoming line, a long outgoing
            // line, an emoji-only line, a 30000 ms round video and an outgoing reply whose quoted
            // preview is a voice message.
            val chatMessages = listOf(
                MessageDto(1, 987654321L, peer.id, "Короткое", created_at = "2026-09-30T12:00:00Z"),
                MessageDto(2, 987654321L, 1L, "Это длинное сообщение проверяет ширину пузырька, перенос строк и положение времени отправки.", created_at = "2026-09-30T12:01:00Z"),
                MessageDto(3, 987654321L, peer.id, "🔥❤️🙂"),
                MessageDto(4, 987654321L, peer.id, "", "video", media_url = File(activity.cacheDir, "probe-player.mp4").toURI().toString(), duration_ms = 30000),
                MessageDto(5, 987654321L, 1L, "Ответ на голосовое", reply_to_id = 6L, reply_to = ReplyPreviewDto(6, peer.id, kind = "voice"))
            )
            // Back here closes the whole activity rather than switching scenes.
            ProbeChatScreen(ChatDto(987654321L, peer = peer), chatMessages, 1L, onBack = { activity.finish() })
        }
    }
}

/** ChatScreen with the probe's few callbacks; the others do nothing. */
@Composable
internal fun ProbeChatScreen(
    chat: ChatDto,
    messages: List<MessageDto>,
    me: Long,
    onBack: () -> Unit = {},
    onReactMessage: (Long, String) -> Unit = { _, _ -> },
    allChats: List<ChatDto> = emptyList(),
    voiceRecordingUsers: List<ChatActivityDto> = emptyList(),
    onReadViewport: (List<Long>, Long?, (Boolean) -> Unit) -> Unit = { _, _, _ -> },
) = ChatScreen(
    chat, messages, me, true, false, false,
    onBack, {}, {}, {}, {}, { _, _ -> }, { _, _ -> }, {}, { _, _ -> }, { _, _ -> }, { _, _ -> }, onReactMessage, { _, _ -> },
    0, {}, {}, {}, {}, null, { _, done -> done(false) }, {},
    { _, _, _ -> }, { _, _, _ -> }, { _, _, _ -> }, { _, _, _ -> },
    allChats, {}, {}, voiceRecordingUsers, emptySet(), onReadViewport,
)

/** ChatsScreen with the probe's few callbacks; the others do nothing. */
@Composable
internal fun ProbeChatsScreen(
    chats: List<ChatDto>,
    me: Long,
    onOpen: (ChatDto) -> Unit = {},
    notifications: List<NotificationDto> = emptyList(),
    onOpenNotification: (NotificationDto) -> Unit = {},
    stories: List<StoryDto> = emptyList(),
    onOpenStory: (String) -> Unit = {},
) = ChatsScreen(
    chats, emptyList(), emptyMap(), me, onOpen, {}, {}, {}, {}, {}, emptyMap(),
    notifications, onOpenNotification, stories, onOpenStory, {}, {}, false, { _, _, _ -> },
)
