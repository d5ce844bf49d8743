/*
 * Renders one fixture screen chosen by the mode string: a chat list, the feed, the story viewer or
 * a single chat, each fed hard-coded DTOs. Callbacks that matter write a small text or JSON file
 * into the cache directory, so an outside check can read back what was tapped; the others are
 * no-ops. Each branch keeps its own remembered state: the feed scope, the dialog's visibility or
 * the message list. A mode that matches no branch draws nothing.
 */
package com.ralronia.app

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.ralronia.app.data.ChatActivityDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.CommunityRightsDto
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.MessageReactionDto
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.PostAuthorDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.StoryDto
import com.ralronia.app.ui.screens.FeedScreen
import com.ralronia.app.ui.screens.StoryViewerDialog
import com.ralronia.app.ui.screens.buildStoryGroups
import org.json.JSONObject
import java.io.File

@Composable
internal fun LatestFixProbe(mode: String, context: Context) {
    // Every output file goes here, and writeText replaces the old content, so each file holds only
    // the latest callback.
    val cache = context.cacheDir
    // Messages whose sender is this id count as outgoing, and the first feed post uses it as its
    // author.
    val me = 1L
    val peer = ChatPeerDto(987654321L, "fixture", "Саид")
    // This only builds a file URI for an image in the cache; the file itself is never written by
    // this code.
    val mediaUrl = File(cache, "probe-feed.png").toURI().toString()
    // The fourth chat's last message comes from the peer, so it stays incoming. The reaction
    // notice targets message 102 in chat 987654332, which is the voice message above it. The story
    // uses one image as both avatar and media.
    if (mode == "fix127-chats") {
        // The three outgoing last messages differ only in timestamps: read_at, delivered_at, or
        // neither.
        ProbeChatsScreen(
            listOf(
                ChatDto(
                    987654331L,
                    peer = peer,
                    last_message = MessageDto(
                        101L,
                        987654331L,
                        me,
                        "Прочитанное",
                        created_at = "2026-09-30T12:00:00Z",
                        read_at = "2026-09-30T12:00:00Z",
                    ),
                ),
                ChatDto(
                    987654332L,
                    peer = peer.copy(username = "fixture2", display_name = "Доставлено"),
                    last_message = MessageDto(
                        102L,
                        987654332L,
                        me,
                        kind = "voice",
                        delivered_at = "2026-09-30T12:00:00Z",
                    ),
                ),
                ChatDto(
                    987654333L,
                    peer = peer.copy(username = "fixture3", display_name = "Отправлено"),
                    last_message = MessageDto(103L, 987654333L, me, kind = "photo"),
                ),
                ChatDto(
                    987654334L,
                    peer = peer.copy(username = "fixture4", display_name = "Входящий"),
                    last_message = MessageDto(104L, 987654334L, peer.id, "Входящее сообщение"),
                ),
            ),
            me,
            onOpen = {
                File(cache, "probe-fix127-open-chat.txt").writeText(it.id.toString())
            },
            notifications = listOf(
                NotificationDto(
                    880L,
                    "message_reaction",
                    actor = peer,
                    target_kind = "message",
                    target_id = 102L,
                    target_chat_id = 987654332L,
                ),
            ),
            onOpenNotification = {
                File(cache, "probe-fix127-reaction-notice.txt").writeText(it.target_id.toString())
            },
            stories = listOf(
                StoryDto(
                    99103L,
                    peer.copy(avatar_url = mediaUrl),
                    media_kind = "image",
                    media_url = mediaUrl,
                    text = "Момент",
                ),
            ),
            onOpenStory = {
                File(cache, "probe-fix127-open-story.txt").writeText(it)
            },
        )
        // Each branch returns after drawing, so no later branch adds a second screen.
        return
    }
    if (mode == "fix127-following") {
        // onScope writes back into this state, so switching tabs recomposes FeedScreen with the
        // new scope over the same two posts.
        var variableScope by remember { mutableStateOf("following") }
        FeedScreen(
            listOf(
                PostDto(
                    99101L,
                    "Собственный пост",
                    author = PostAuthorDto(me, "me", "Я"),
                ),
                PostDto(99102L, "Пост подписки", author = PostAuthorDto(2L, "friend", "Друг")),
            ),
            emptyList(),
            emptyList(),
            scope = variableScope,
            loading = false,
            unread = 0,
            hasMore = false,
            hasPrevious = false,
            paging = false,
            pageError = false,
            onScope = { variableScope = it },
            onLoadMore = {},
            onRefresh = {},
            onLike = {},
            onComments = {},
            onProfile = {},
            onCreate = {},
            onNotifications = {},
            onDiscover = {},
            onEditPost = { _, _ -> },
            onRePost = { _, _ -> },
            onDeletePost = {},
            onDismiss = {},
            onUnfollowUser = {},
            onToggleBookmark = {},
            onReact = { _, _ -> },
            onReactStory = { _, _ -> },
            onCreateStory = { _, _, _, _, _ -> },
            onReplyStory = { _, _, _ -> },
            onShareStoryToChat = { _, _ -> },
            onToggleStoryNotifications = {},
        )
        return
    }
    // Here tail is true only when the mode ends with "long". For example, "fix127-caption-long"
    // gets the long caption, while "fix127-caption" and "fix127-story-video" get the short one.
    if (mode.startsWith("fix127-caption") || mode == "fix127-story-video") {
        var visible by remember { mutableStateOf(true) }
        val tail = mode.endsWith("long")
        // Dismissal sets visible to false, and the next composition drops the dialog; remember
        // keeps that across recompositions.
        if (visible) {
            // The repeated sentence is 41 characters, so 120 copies add 4,920 characters on top of
            // the opening sentence and the trailing link.
            val caption =
                "Свежая история. " +
                    "Длинная подпись должна читаться целиком. ".repeat(120) +
                    " https://example.org/"
            // A single story produces the groups, and the viewer below opens them at index 0.
            val groups =
                buildStoryGroups(
                    listOf(
                        StoryDto(
                            99103L,
                            peer,
                            media_kind = if (mode == "fix127-story-video") "video" else "image",
                            media_url =
                                if (mode == "fix127-story-video") {
                                    // This is the same video file that the chat branch falls back
                                    // to for unknown kinds.
                                    File(cache, "probe-player.mp4").toURI().toString()
                                } else {
                                    mediaUrl
                                },
                            text = if (tail) caption else "Короткая подпись",
                        ),
                    ),
                    emptySet<Long>(),
                )
            // The positional lambdas are all no-ops, and only onDismissRequest has an effect: it
            // hides the dialog and writes "true" to a marker file.
            StoryViewerDialog(
                groups,
                0,
                emptyList(),
                {},
                { _, _ -> },
                {},
                { _, _ -> },
                { _, _, _ -> },
                { _, _ -> },
                {},
                {},
                { _, _, _, _, _ -> },
                {},
                {},
                storyViewers = emptyMap(),
                null,
                {},
                {},
                onDismissRequest = {
                    visible = false
                    File(cache, "probe-fix127-story-dismiss.txt").writeText("true")
                },
            )
        }
        return
    }
    // One branch serves three mode families. Both removePrefix calls run whatever the mode, and
    // removePrefix returns the string unchanged when the prefix is absent. So for
    // "fix127-group-voice", chatKind is the whole mode string.
    if (mode.startsWith("fix127-reaction-") || mode.startsWith("fix127-group-") || mode == "fix127-record-scroll") {
        val chatKind = mode.removePrefix("fix127-reaction-")
        val messageType = mode.removePrefix("fix127-group-")
        // The group flag alone picks the chat kind, the title and group_id; member_count stays 12
        // either way.
        val group = mode.startsWith("fix127-group-")
        val chat =
            ChatDto(
                987654321L,
                peer = peer,
                kind = if (group) "group" else "direct",
                title = if (group) "Тестовая группа" else "",
                group_id = if (group) 1L else null,
                member_count = 12,
                rights = CommunityRightsDto(),
            )
        // Reactions replace this list, so it must live in remember, not be rebuilt on each
        // composition.
        var messages by remember {
            mutableStateOf(
                if (mode == "fix127-record-scroll") {
                    (1L..30L).map {
                        // For record-scroll, the list has 30 incoming messages with ids 1 through
                        // 30, enough to need scrolling.
                        MessageDto(
                            id = it,
                            chat_id = chat.id,
                            sender_id = peer.id,
                            text = "Сообщение $it",
                        )
                    }
                } else {
                    // The message kind is taken from chatKind only if it is in the allowed list,
                    // and is "text" otherwise. "fix127-group-voice" therefore yields an empty
                    // text-kind message whose media falls to the else branch, the player video.
                    // Only chatKind "text" gets visible text.
                    listOf(
                        MessageDto(
                            71L,
                            chat.id,
                            peer.id,
                            if (chatKind == "text") "Реакция на текст" else "",
                            if (chatKind in listOf("text", "voice", "photo", "media_video", "video")) chatKind else "text",
                            media_url =
                                when (chatKind) {
                                    "voice" -> File(cache, "probe-quick-voice.wav").toURI().toString()
                                    "video" -> File(cache, "probe-quick-circle.mp4").toURI().toString()
                                    "photo" -> mediaUrl
                                    else -> File(cache, "probe-player.mp4").toURI().toString()
                                },
                            duration_ms = 15000,
                        ),
                    )
                },
            )
        }
        ProbeChatScreen(
            chat,
            messages,
            me,
            onReactMessage = { id, emoji ->
                messages =
                    messages.map {
                        // Only the matching message is copied, and its whole reactions list is
                        // replaced by one entry built from the emoji, 1 and true. Reacting again
                        // overwrites that entry, so reactions never accumulate. The id and emoji
                        // also go into a JSON file.
                        if (it.id == id) {
                            it.copy(reactions = listOf(MessageReactionDto(emoji, 1, true)))
                        } else {
                            it
                        }
                    }
                File(cache, "probe-fix127-reaction.json").writeText(
                    JSONObject()
                        .put("id", id)
                        .put("emoji", emoji)
                        .toString(),
                )
            },
            voiceRecordingUsers =
                if (group && messageType != "idle") {
                    // Activity is shown only in group modes whose suffix isn't "idle", and
                    // messageType is that suffix; "fix127-group-voice" gives one entry of type
                    // "voice" from the peer. Reaction and record-scroll modes never set group, so
                    // they get an empty list.
                    listOf(
                        ChatActivityDto(
                            peer.id,
                            "Саид",
                            messageType,
                        ),
                    )
                } else {
                    emptyList()
                },
        )
    }
}
