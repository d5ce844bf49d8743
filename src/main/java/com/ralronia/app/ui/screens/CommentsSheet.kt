package com.ralronia.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ralronia.app.data.CommentDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.formatMessageTime
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.DeleteCommentDialog
import com.ralronia.app.ui.components.LynxDropdownMenu
import com.ralronia.app.ui.components.LynxFullScreenDialog
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxLinkText
import com.ralronia.app.ui.components.LynxMenuAction
import com.ralronia.app.ui.components.LynxMenuDivider
import com.ralronia.app.ui.components.VerifiedName
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.delay

/**
 * Full-screen comment list for one post. Top-level comments are shown newest first, and each
 * thread is collapsed behind a toggle.
 */
@Composable
fun CommentsSheet(
    post: PostDto?,
    comments: List<CommentDto>,
    onDismiss: () -> Unit,
    onSend: (String, Long?) -> Unit,
    onLike: (Long) -> Unit,
    onProfile: (String) -> Unit,
    myUserId: Long? = null,
    onDeleteComment: (Long, (Boolean) -> Unit) -> Unit = { _, cb -> cb(false) },
    // Comment to scroll to and briefly highlight when the sheet opens.
    focusCommentId: Long? = null,
) {
    var text by remember { mutableStateOf("") }
    // The comment being replied to, if any.
    var replyTo by remember { mutableStateOf<CommentDto?>(null) }
    var deleteTarget by remember { mutableStateOf<CommentDto?>(null) }
    var deleting by remember { mutableStateOf(false) }
    var deleteFailed by remember { mutableStateOf(false) }
    // Threads are collapsed by default.
    var expandedThreads by remember { mutableStateOf(setOf<Long>()) }
    val listState = rememberLazyListState()

    // A new request clears the previous failure, so the dialog does not open with a stale error.
    fun requestDelete(c: CommentDto) {
        deleteTarget = c; deleteFailed = false
    }

    // The author of the comment or the owner of the post may delete a comment;
    // `can_delete` is the server's own permission flag.
    fun canDelete(c: CommentDto): Boolean {
        // Any one of three grants is enough: the server flag, authorship by myUserId, or ownership
        // of the post. A post owner can therefore delete every comment under the post.
        if (c.can_delete) return true
        // A null myUserId never matches, even when the author's id is also null.
        if (myUserId != null && c.author?.id == myUserId) return true
        return post?.owned_by_me == true
    }

    // The parent id is read before replyTo is cleared. Text is sent trimmed, and whitespace-only
    // input sends nothing.
    fun sendComment() {
        val t = text.trim(); if (t.isEmpty()) return
        val reply = replyTo?.id
        // The composer is cleared before onSend, so it stays empty whatever the outcome of the
        // send.
        text = ""; replyTo = null
        onSend(t, reply)
    }

    // Roots are comments without a parent, or whose parent is not in the list,
    // newest first.
    val roots = comments
        .filter { c -> c.parent_id == null || comments.none { it.id == c.parent_id } }
        .sortedByDescending { it.created_at ?: "" }
    val rootIds = roots.map { it.id }.toSet()
    // Only comments with a parent are grouped, so every key here is a non-null parent id.
    val replies = comments.filter { it.parent_id != null }.groupBy { it.parent_id }
    // All replies below a comment, oldest first, depth-first.
    fun descendants(id: Long, seen: Set<Long> = emptySet()): List<CommentDto> {
        // seen holds the ids expanded on the current path, so a cycle of parent_id values ends
        // instead of recursing forever.
        if (id in seen) return emptyList()
        // Children are sorted by created_at as strings. A null time becomes "", which sorts before
        // any non-empty string, so undated replies come first.
        return replies[id].orEmpty().sortedBy { it.created_at ?: "" }.flatMap { child ->
            listOf(child) + descendants(child.id, seen + id)
        }
    }

    // Keying on focusCommentId resets the highlight whenever a different comment is to be focused.
    var highlightedCommentId by remember(focusCommentId) { mutableStateOf(focusCommentId) }
    // Scroll to the focused comment, expanding its thread when it is a reply,
    // then highlight it for a moment.
    LaunchedEffect(focusCommentId, comments) {
        val target = focusCommentId ?: return@LaunchedEffect
        // The target may sit anywhere in a thread, so each root's full descendant list is
        // searched. Roots come first, so a top-level target matches before any search of its
        // replies.
        val root = roots.firstOrNull { r -> r.id == target || descendants(r.id).any { it.id == target } } ?: return@LaunchedEffect
        val rootId = root.id
        // The write to expandedThreads is read back immediately when the keys are built below, so
        // the target's reply keys are counted. The same write also makes the list compose those
        // rows.
        if (target != rootId) expandedThreads = expandedThreads + rootId
        // Item keys in the same order as the list below.
        val keys = mutableListOf("post", "composer")
        for (r in roots) {
            keys += "c${r.id}"
            val desc = descendants(r.id)
            if (desc.isNotEmpty()) {
                keys += "thread${r.id}"
                if (expandedThreads.contains(r.id)) desc.forEach { d -> keys += "r${d.id}" }
            }
        }
        // Wait a frame so an expanded thread is laid out before scrolling.
        withFrameNanos { }
        val targetKey = if (target == rootId) "c$target" else "r$target"
        // If the key is absent, idx is -1 and no scroll happens, but the highlight below is still
        // set.
        val idx = keys.indexOf(targetKey)
        if (idx >= 0) listState.scrollToItem(idx)
        highlightedCommentId = target
        // The highlight lasts 2500 ms, then clears. If the effect is cancelled during the delay,
        // the reset never runs.
        delay(2500)
        highlightedCommentId = null
    }

    // System back closes the sheet.
    BackHandler(onBack = onDismiss)

    LynxFullScreenDialog(onDismiss, false) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {
            // The status bar inset is applied once here, so the header starts below the system
            // bar.
            Column(Modifier.fillMaxSize().statusBarsPadding()) {
                // Header: title, count, close.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceContainerLow)
                        .padding(start = 10.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Комментарии",
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // This counts every comment, replies and orphans included, not only the
                        // visible roots.
                        Text(
                            "${comments.size}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    LynxIconButton(
                        onClick = onDismiss,
                        content = { Icon(LynxIcons.Default.Close, "Закрыть") },
                    )
                }
                Box(Modifier.fillMaxWidth().height(1.5.dp).background(MaterialTheme.colorScheme.onSurface))

                LazyColumn(
                    Modifier.weight(1f).fillMaxWidth(),
                    state = listState,
                    contentPadding = PaddingValues(vertical = 6.dp),
                ) {
                    // This item is emitted even when post is null. The "post" key therefore always
                    // holds index 0, which the scroll effect's key list assumes.
                    // Post preview pinned at top.
                    item(key = "post") { CommentsSheetPostHeader(post, onProfile)(this) }
                    item(key = "composer") {
                        // Reply target shown above the composer while set.
                        val target = replyTo
                        if (target != null) {
                            Surface(
                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                                shape = RoundedCornerShape(18.dp),
                            ) {
                                Row(
                                    Modifier.padding(start = 12.dp, end = 6.dp, top = 2.dp, bottom = 2.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        "Ответ @${target.author?.username ?: ""}",
                                        Modifier.weight(1f),
                                        color = MaterialTheme.colorScheme.primary,
                                        style = MaterialTheme.typography.labelMedium,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    LynxIconButton(
                                        onClick = { replyTo = null },
                                        modifier = Modifier.size(34.dp),
                                        content = { Icon(LynxIcons.Default.Close, "Отменить ответ", Modifier.size(18.dp)) },
                                    )
                                }
                            }
                        }
                        // Composer field with a send button.
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                Modifier.weight(1f)
                                    .border(1.5.dp, MaterialTheme.colorScheme.onSurface, MaterialTheme.shapes.medium)
                                    .background(MaterialTheme.colorScheme.surfaceContainer, MaterialTheme.shapes.medium)
                                    .padding(horizontal = 14.dp, vertical = 6.dp),
                            ) {
                                // The placeholder is drawn in the same Box beneath the field and
                                // disappears with the first character.
                                if (text.isEmpty()) {
                                    Text("Написать комментарий…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                                // singleLine is set and no keyboard action is wired, so comments
                                // are sent only through the button.
                                BasicTextField(
                                    value = text,
                                    onValueChange = { text = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                                    singleLine = true,
                                )
                            }
                            Spacer(Modifier.width(8.dp))
                            LynxIconButton(
                                onClick = { sendComment() },
                                content = { Icon(LynxIcons.Default.Send, "Отправить") },
                            )
                        }
                    }
                    // With no comments, only the post, the composer and this notice are shown.
                    if (comments.isEmpty()) {
                        item("empty") {
                            Column(
                                Modifier.fillMaxWidth().padding(34.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) { Text("Комментариев пока нет.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        }
                    }
                    roots.forEach { c ->
                        item(key = "c${c.id}") { CommentRow(c, indent = false, onLike, onProfile, canDelete(c), { requestDelete(c) }, onReply = { replyTo = c }, highlighted = highlightedCommentId == c.id) }
                        val threadReplies = descendants(c.id)
                        // A root with no replies gets no thread toggle row.
                        if (threadReplies.isEmpty()) return@forEach
                        // A collapsed thread shows a summary with an expand toggle.
                        val expanded = c.id in expandedThreads
                        // The count covers all nested replies, not just direct children. A root
                        // with two replies, one of which has one reply of its own, shows (3).
                        val count = threadReplies.size
                        item(key = "thread${c.id}") {
                            Row(
                                Modifier.fillMaxWidth().padding(start = 46.dp, end = 12.dp, top = 2.dp, bottom = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Box(Modifier.size(width = 1.5.dp, height = 18.dp).background(MaterialTheme.colorScheme.onSurfaceVariant))
                                Text(
                                    if (expanded) "  Скрыть ответы ▲" else "  Посмотреть ответы ($count) ▼",
                                    modifier = Modifier.clickable { expandedThreads = if (expanded) expandedThreads - c.id else expandedThreads + c.id },
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                        }
                        if (expanded) {
                            threadReplies.forEach { ch ->
                                item(key = "r${ch.id}") { CommentRow(ch, indent = true, onLike, onProfile, canDelete(ch), { requestDelete(ch) }, onReply = { replyTo = ch }, highlighted = highlightedCommentId == ch.id) }
                            }
                        }
                    }
                }
            }
        }
        // Confirm deletion.
        deleteTarget?.let { target ->
            DeleteCommentDialog(
                submitting = deleting,
                error = deleteFailed,
                hasReplies = replies[target.id].orEmpty().isNotEmpty(),
                onDismiss = { deleteTarget = null; deleteFailed = false },
                onConfirm = {
                    deleting = true
                    onDeleteComment(target.id) { ok ->
                        deleting = false
                        // The sheet only clears local state here; the list itself changes only
                        // when the caller passes new comments. A reply aimed at the deleted
                        // comment is dropped so it is not sent to a missing parent.
                        if (ok) { deleteTarget = null; if (replyTo?.id == target.id) replyTo = null } else deleteFailed = true
                    }
                },
            )
        }
    }
}

/**
 * combinedClickable, used for the long-press menu, needs this opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CommentRow(
    comment: CommentDto,
    indent: Boolean,
    onLike: (Long) -> Unit,
    onProfile: (String) -> Unit,
    canDelete: Boolean,
    onDeleteRequest: () -> Unit,
    onReply: () -> Unit,
    highlighted: Boolean = false,
) {
    // Tap the row to reply; long-press opens the menu.
    val name = comment.author?.display_name?.ifBlank { comment.author.username } ?: "Пользователь"
    // Nothing happens for a missing or blank username. The trailing Unit makes the lambda fit
    // onClick.
    val openProfile = { comment.author?.username?.takeIf { it.isNotBlank() }?.let(onProfile); Unit }
    // The menu state is tied to the comment id, so a reused row never opens with another comment's
    // menu.
    var menuOpen by remember(comment.id) { mutableStateOf(false) }
    val copyClip = LocalClipboardManager.current
    // Replies are indented and get a smaller avatar.
    val isReply = indent
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = if (isReply) 42.dp else 12.dp, end = 12.dp, top = 6.dp, bottom = 6.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(if (highlighted) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent)
            .combinedClickable(onClick = onReply, onLongClick = { menuOpen = true }),
        verticalAlignment = Alignment.Top,
    ) {
        // Replies use a 32 dp avatar and top-level comments a 38 dp one.
        AvatarView(name, comment.author?.avatar_url, size = if (isReply) 32.dp else 38.dp)
        Column(Modifier.weight(1f).padding(start = 9.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                VerifiedName(
                    text = name,
                    verification = comment.author?.verification ?: "",
                    entity = "user",
                    id = comment.author?.id ?: 0L,
                    modifier = Modifier.weight(1f).clickable(enabled = comment.author != null, onClick = openProfile),
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A blank timestamp shows nothing, not an empty gap.
                val stamp = formatMessageTime(comment.created_at)
                if (stamp.isNotBlank()) Text(
                    "  $stamp",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Box {
                    LynxIconButton(
                        onClick = { menuOpen = true },
                        modifier = Modifier.size(36.dp),
                        content = { Icon(LynxIcons.Default.MoreVert, "Действия с комментарием") },
                    )
                    LynxDropdownMenu(expanded = menuOpen, onDismiss = { menuOpen = false }) {
                        LynxMenuAction("Ответить", LynxIcons.Default.Reply, { onReply(); menuOpen = false })
                        // The raw comment text is copied, not the link-formatted rendering.
                        LynxMenuAction("Скопировать текст", LynxIcons.Outlined.ContentCopy, { copyClip.setText(AnnotatedString(comment.text)); menuOpen = false })
                        if (canDelete) {
                            LynxMenuDivider()
                            LynxMenuAction("Удалить комментарий", LynxIcons.Default.DeleteOutline, { onDeleteRequest(); menuOpen = false }, destructive = true)
                        }
                    }
                }
            }
            // Who this comment replies to.
            comment.reply_to?.let { ctx ->
                Text(
                    "Ответ @${ctx.username}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            LynxLinkText(comment.text, Modifier.padding(top = 2.dp), onOpenProfile = onProfile)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This label has no click handler of its own. A tap on it reaches the row's
                // onClick, which starts a reply.
                Text(
                    "Ответить",
                    modifier = Modifier.padding(end = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                LynxIconButton(
                    onClick = { onLike(comment.id) },
                    content = {
                        Icon(
                            if (comment.liked_by_me) LynxIcons.Filled.Favorite else LynxIcons.Outlined.FavoriteBorder,
                            "Лайк",
                            tint = if (comment.liked_by_me) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    },
                )
                // The count is hidden at zero, leaving only the icon.
                if (comment.likes > 0) Text(comment.likes.toString(), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

// Post preview shown above the comments: author, text, image and time.
@Composable
internal fun CommentsPostPreview(
    post: PostDto,
    onProfile: (String) -> Unit,
) {
    // A blank display_name falls back to username. With no author at all, the placeholder name is
    // used.
    val name = post.author?.display_name?.ifBlank { post.author.username } ?: "Пользователь"
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
        Row(
            Modifier.clickable(enabled = !post.author?.username.isNullOrBlank()) {
                post.author?.username?.takeIf { it.isNotBlank() }?.let(onProfile)
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AvatarView(name, post.author?.avatar_url, size = 42.dp)
            Column(Modifier.padding(start = 10.dp)) {
                VerifiedName(
                    text = name,
                    verification = post.author?.verification ?: "",
                    entity = "user",
                    id = post.author?.id ?: 0L,
                    fontWeight = FontWeight.Bold,
                )
                if (!post.author?.username.isNullOrBlank()) {
                    Text(
                        "@${post.author?.username}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        if (post.text.isNotBlank()) {
            Spacer(Modifier.height(10.dp))
            LynxLinkText(
                post.text,
                style = MaterialTheme.typography.bodyLarge,
                onOpenProfile = onProfile,
            )
        }
        // Only "image" and "avatar" media are previewed. Other kinds are left out even when
        // media_url is set.
        if (post.media_url.isNotBlank() && post.media_kind in listOf("image", "avatar")) {
            Spacer(Modifier.height(10.dp))
            AsyncImage(
                model = post.media_url,
                contentDescription = "Фото публикации",
                modifier = Modifier.fillMaxWidth().height(230.dp).clip(RoundedCornerShape(18.dp)),
                contentScale = ContentScale.Crop,
            )
        }
        // A blank formatted time hides the time line entirely.
        formatMessageTime(post.created_at).takeIf { it.isNotBlank() }?.let {
            Text(
                it,
                Modifier.padding(top = 7.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
