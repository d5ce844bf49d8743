/*
 * Shows a bottom sheet that lists, threads, sends, edits, likes and deletes the comments of one
 * community message. The comments are held as one flat list. Each recomposition groups that list
 * by parent and turns it into rows of a comment and its depth, and top-level comments show their
 * replies only when expanded. The list is filled by `load`, which either replaces it or adds the
 * next page. All per-comment server calls go through `operation`, which keeps a set of busy
 * comment ids and merges each returned comment back into the list with `update`. Sending reads the
 * reply target and a send key that the text field renews on every edit.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.CommunityCommentDto
import com.ralronia.app.data.CommunityCommentCreateRequest
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.PowerSavingPrefs
import com.ralronia.app.data.MessageEditRequest
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.errorText
import com.ralronia.app.data.formatMessageTime
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.DeleteCommentDialog
import com.ralronia.app.ui.components.LynxDropdownMenu
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxLinkText
import com.ralronia.app.ui.components.LynxMenuAction
import com.ralronia.app.ui.components.LynxMenuDivider
import com.ralronia.app.ui.components.LynxModalBottomSheet
import com.ralronia.app.ui.components.VerifiedName
import com.ralronia.app.ui.components.lynxGlass
import com.ralronia.app.ui.icons.LynxIcons
import java.util.UUID
import kotlinx.coroutines.launch
import retrofit2.Response

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityCommentsSheet(
    message: MessageDto,
    myUserId: Long?,
    canModerate: Boolean,
    onDismiss: () -> Unit,
    onProfile: (String) -> Unit
) {
    val context = LocalContext.current
    val api = remember { ApiFactory.create(SessionStore(context)) }
    val scope = rememberCoroutineScope()
    // The discussion id is derived from the message id, e.g. message id 5 gives
    // -1_000_000_000_005; every list and add call uses it.
    val chatId = -message.id - 1_000_000_000_000L
    // State remembered with `message.id` as key starts over when the sheet is shown for another
    // message. The unkeyed values, such as error, hasMore, busy ids and the edit target, carry
    // across.
    val commentsState = remember(message.id) { mutableStateOf(emptyList<CommunityCommentDto>()) }
    var comments by commentsState
    var text by remember(message.id) { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val expandedState = remember(message.id) { mutableStateOf(setOf<Long>()) }
    var expanded by expandedState
    var loading by remember(message.id) { mutableStateOf(true) }
    var hasMore by remember { mutableStateOf(false) }
    var beforeId by remember(message.id) { mutableLongStateOf(0L) }
    var busyCommentIds by remember { mutableStateOf(setOf<Long>()) }
    val replyingToState = remember(message.id) { mutableStateOf<CommunityCommentDto?>(null) }
    var replyingTo by replyingToState
    val editingCommentState = remember { mutableStateOf<CommunityCommentDto?>(null) }
    var editingComment by editingCommentState
    var deletingComment by remember { mutableStateOf<CommunityCommentDto?>(null) }
    var deleteFailed by remember { mutableStateOf(false) }
    var sending by remember { mutableStateOf(false) }
    val sendKeyState = remember { mutableStateOf(UUID.randomUUID().toString()) }
    var sendKey by sendKeyState
    var scrollToId by remember { mutableStateOf<Long?>(null) }
    val listState = rememberLazyListState()
    val reduceAnimations = PowerSavingPrefs.current.reduceAnimations
    // These values are rebuilt from `comments` on every recomposition, so any change to the list
    // regroups the thread at once.
    val byParent = comments.groupBy { it.parent_id }
    val loaded = comments.map { it.id }.toSet()
    // Comments whose parent is not loaded are shown as top-level ones.
    val roots = comments.filter { it.parent_id == null || it.parent_id !in loaded }
    // Each root becomes a level-0 row, followed by its whole subtree when its id is in `expanded`.
    // E.g. root 1 with reply 4 and reply-to-reply 7, when expanded, gives rows (1,0), (4,1),
    // (7,2).
    val rows = roots.flatMap { root -> listOf(root to 0) + if (root.id in expanded) descendants(byParent, root.id, emptySet(), 1) else emptyList() }

    // Replaces any comment with the same id, or adds a new one, then keeps the list in ascending
    // id order.
    fun update(dto: CommunityCommentDto) {
        comments = (comments.filterNot { it.id == dto.id } + dto).sortedBy { it.id }
    }

    // Runs one server call for a comment and returns at once if that comment already has a call in
    // flight. `completed` receives true only for a successful response with a body, which is
    // merged by `update`. The busy mark is removed in `finally`, so it also clears after an error
    // response or a thrown exception.
    fun operation(
        comment: CommunityCommentDto,
        completed: (Boolean) -> Unit = {},
        action: suspend () -> Response<CommunityCommentDto>
    ) {
        if (comment.id in busyCommentIds) return
        busyCommentIds = busyCommentIds + comment.id
        scope.launch {
            try {
                val response = action()
                if (response.isSuccessful && response.body() != null) {
                    update(response.body()!!)
                    error = null
                    completed(true)
                } else {
                    error = response.errorText()
                    completed(false)
                }
            } catch (e: Exception) {
                error = "Не удалось выполнить действие. Проверьте соединение."
                completed(false)
            } finally {
                busyCommentIds = busyCommentIds - comment.id
            }
        }
    }

    // With `append` false, this fetches the first page (cursor 0) and replaces the list. With
    // `append` true, it fetches the page before `beforeId` and appends it. If the request fails,
    // the current list is kept and only `error` is set.
    suspend fun load(append: Boolean = false) {
        loading = true
        try {
            val response = api.communityComments(chatId, if (append) beforeId else 0L)
            if (response.isSuccessful) {
                val items = response.body().orEmpty()
                comments = if (append) {
                    // `seen.add` returns false for an id already kept, so comments already in the
                    // list win over copies from the new page.
                    val seen = hashSetOf<Long>()
                    (comments + items).filter { seen.add(it.id) }
                } else {
                    items
                }
                // The cursor becomes the last id of this page. An empty appended page leaves the
                // cursor unchanged, and an empty first page resets it to 0.
                if (items.isNotEmpty()) beforeId = items.last().id
                else if (!append) beforeId = 0
                // A full page means more comments may follow.
                hasMore = items.size == 200
                error = null
            } else error = response.errorText()
        } catch (e: Exception) {
            error = "Не удалось загрузить комментарии. Проверьте соединение."
        } finally {
            loading = false
        }
    }

    // Loads the first page when the sheet opens and again whenever the message changes.
    LaunchedEffect(message.id) { load() }

    // Rerunning on `rows.size` lets a pending scroll wait until the target row appears, for
    // example after an expand or a reload. `scrollToId` is cleared only once the row is found.
    LaunchedEffect(scrollToId, rows.size) {
        val id = scrollToId ?: return@LaunchedEffect
        val index = rows.indexOfFirst { it.first.id == id }
        if (index >= 0) {
            // With reduced animations the list jumps to the row instead of animating.
            if (reduceAnimations) listState.scrollToItem(index)
            else listState.animateScrollToItem(index)
            scrollToId = null
        }
    }

    LynxModalBottomSheet(onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.fillMaxWidth().fillMaxHeight(.88f).imePadding()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Комментарии", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    Text(
                        message.text.take(100).ifBlank { "Обсуждение публикации" },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                LynxIconButton(onClick = onDismiss) { Text("✕") }
            }
            // The last load or action error is shown above the list until a later successful call
            // clears it.
            error?.let { Text(it, Modifier.padding(18.dp, 8.dp), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            // The refresh indicator shows only when a reload happens while comments are already
            // present, so the first load of an empty sheet shows no indicator.
            PullToRefreshBox(
                isRefreshing = loading && comments.isNotEmpty(),
                onRefresh = {
                    if (!sending && busyCommentIds.isEmpty()) scope.launch { load() }
                },
                Modifier.weight(1f)
            ) {
                LazyColumn(Modifier.fillMaxSize(), state = listState) {
                    items(rows) { (comment, level) ->
                        CommunityCommentRow(
                            comment, level, myUserId, canModerate, comment.id in busyCommentIds, onProfile,
                            ReplyClickAction(comment, replyingToState, expandedState, commentsState, sendKeyState),
                            {
                                // The like call goes through `operation`, so the returned comment
                                // replaces the row with the server's `liked_by_me` and `likes`.
                                operation(comment) {
                                    // The server toggles the like. The busy guard stops a double
                                    // tap from toggling twice before the response updates it.
                                    api.likeCommunityComment(comment.id)
                                }
                            },
                            EditCommentAction(comment, editingCommentState),
                            {
                                // Clears a failure flag left from an earlier delete attempt before
                                // the dialog opens for this comment.
                                deleteFailed = false
                                deletingComment = comment
                            }
                        )
                        // Only direct replies are counted, and only level-0 rows get the toggle. A
                        // reply tree 1→4→7 shows "(1)" under comment 1.
                        val replies = byParent[comment.id].orEmpty()
                        if (level == 0 && replies.isNotEmpty()) {
                            val open = comment.id in expanded
                            TextButton(
                                ToggleExpandAction(comment, expandedState),
                                Modifier.padding(start = 62.dp)
                            ) {
                                Text(if (open) "Скрыть ответы" else "Показать ответы (${replies.size})")
                            }
                        }
                    }
                    // `hasMore` is true only after a page of exactly 200, and this button then
                    // fetches older comments. It is disabled while any load runs.
                    if (hasMore) item {
                        TextButton({ scope.launch { load(append = true) } }, Modifier.fillMaxWidth().padding(18.dp), enabled = !loading) {
                            Text("Показать ещё")
                        }
                    }
                }
            }
            Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(12.dp, 8.dp).lynxGlass()) {
                replyingTo?.let { target ->
                    val name = target.author?.display_name?.ifBlank { target.author?.username ?: "" } ?: "участнику"
                    Row(Modifier.fillMaxWidth().padding(start = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Ответ $name",
                            Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelMedium
                        )
                        LynxIconButton(onClick = ResetReplyAction(replyingToState, sendKeyState)) { Text("✕") }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextField(
                        text,
                        {
                            text = it
                            // A new send key on every edit lets the send handler tell whether the
                            // text changed while a request was in flight. After a failed send,
                            // unchanged text goes out again with the same key.
                            sendKey = UUID.randomUUID().toString()
                        },
                        Modifier.weight(1f),
                        placeholder = { Text("Комментарий") },
                        maxLines = 4,
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                    LynxIconButton(
                        onClick = {
                            if (text.trim().isNotEmpty() && !sending) scope.launch {
                                error = null
                                sending = true
                                val sentKey = sendKey
                                // A thrown exception becomes a null response and falls into the
                                // generic error branch.
                                val response = runCatching {
                                    api.addCommunityComment(chatId, CommunityCommentCreateRequest(text, replyingTo?.id, sendKey))
                                }.getOrNull()
                                val dto = response?.takeIf { it.isSuccessful }?.body()
                                if (dto != null) {
                                    update(dto)
                                    // The input is cleared only if the key is unchanged since
                                    // sending. Text typed during the request is therefore kept.
                                    if (sendKey == sentKey) {
                                        text = ""
                                        replyingTo = null
                                        sendKey = UUID.randomUUID().toString()
                                    }
                                    // A new reply expands its top-level ancestor, so the reply is
                                    // among the rows. The list then scrolls to that ancestor, or
                                    // to the comment itself when it is top-level.
                                    if (dto.parent_id != null) expanded = expanded + rootId(comments, dto)
                                    scrollToId = if (dto.parent_id == null) dto.id else rootId(comments, dto)
                                } else {
                                    error = response?.errorText() ?: "Не удалось отправить комментарий."
                                }
                                sending = false
                            }
                        },
                        enabled = text.isNotBlank() && !sending && !loading
                    ) {
                        if (sending) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                        else Icon(LynxIcons.Default.Send, null)
                    }
                }
            }
        }
    }

    // The edit dialog stays open while `editingComment` is set. The draft is remembered per
    // comment id, so it starts from the text of whichever comment is opened.
    editingComment?.let { target ->
        var edited by remember(target.id) { mutableStateOf(target.text) }
        AlertDialog(
            { editingComment = null },
            confirmButton = {
                TextButton({
                    // The dialog closes only on success. On failure it stays open with the draft,
                    // and the sheet shows the error.
                    operation(target, { ok -> if (ok) editingComment = null }) {
                        api.editCommunityComment(target.id, MessageEditRequest(edited.trim()))
                    }
                }, enabled = edited.isNotBlank()) {
                    Text("Сохранить")
                }
            },
            dismissButton = { TextButton({ editingComment = null }) { Text("Отмена") } },
            title = { Text("Редактировать комментарий") },
            text = {
                OutlinedTextField(
                    edited,
                    { edited = it },
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp)
                )
            },
            shape = RoundedCornerShape(28.dp)
        )
    }

    // The first callback closes the dialog and clears the failure flag. The second runs the delete
    // through `operation` with the same busy guard.
    deletingComment?.let { target ->
        DeleteCommentDialog(
            target.id in busyCommentIds,
            deleteFailed,
            true,
            {
                deletingComment = null
                deleteFailed = false
            },
            {
                deleteFailed = false
                operation(target, { ok ->
                    if (ok) {
                        deletingComment = null
                        // A reply in progress that targets the deleted comment is dropped, so no
                        // reply is sent to it.
                        if (replyingTo?.id == target.id) replyingTo = null
                    } else deleteFailed = true
                }) {
                    api.deleteCommunityComment(target.id)
                }
            }
        )
    }
}

/**
 * Walks the reply tree depth-first and gives each child the depth passed in, plus one per level
 * below. `seen` grows with each parent on the current path, so a parent id that recurs in its own
 * subtree stops the walk instead of recursing forever.
 */
private fun descendants(
    byParent: Map<Long?, List<CommunityCommentDto>>,
    parentId: Long,
    seen: Set<Long>,
    level: Int
): List<Pair<CommunityCommentDto, Int>> {
    if (parentId in seen) return emptyList()
    return byParent[parentId].orEmpty().flatMap { child ->
        listOf(child to level) + descendants(byParent, child.id, seen + parentId, level + 1)
    }
}

/**
 * Follows `parent_id` links through the loaded comments up to the top. For 9→5→2, where 2 has no
 * parent, this returns 2. If parent 5 is not loaded, the walk stops and returns 9. The `seen` set
 * ends the loop if the links form a cycle.
 */
internal fun rootId(comments: List<CommunityCommentDto>, start: CommunityCommentDto): Long {
    var root = start
    val seen = linkedSetOf<Long>()
    while (root.parent_id != null && seen.add(root.id)) root = comments.firstOrNull { it.id == root.parent_id } ?: break
    return root.id
}

@Composable
private fun CommunityCommentRow(
    comment: CommunityCommentDto,
    depth: Int,
    myUserId: Long?,
    canModerate: Boolean,
    busy: Boolean,
    onProfile: (String) -> Unit,
    onReply: () -> Unit,
    onLike: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // Menu state is keyed to the comment id, so a recycled row does not keep another comment's
    // open menu.
    val menuState = remember(comment.id) { mutableStateOf(false) }
    var menu by menuState
    val clipboard = LocalClipboardManager.current
    val author = comment.author
    // A null author, or one without a display name, shows as a deleted account. A blank display
    // name falls back to the username.
    val authorName = author?.display_name?.ifBlank { author.username ?: "" } ?: "Удалённый аккаунт"
    // Ownership needs a known current user id, so a null `myUserId` never matches an author with a
    // null id.
    val isMine = myUserId != null && author?.id == myUserId
    Row(
        Modifier.fillMaxWidth()
            .padding((depth * 22 + 14).dp, 8.dp, 12.dp, 8.dp)
            .clip(RoundedCornerShape(18.dp))
            .combinedClickable(
                enabled = !comment.deleted && !busy,
                onLongClick = { menu = true },
                onClick = onReply
            ),
        verticalAlignment = Alignment.Top
    ) {
        // Replies use a smaller avatar than top-level comments.
        AvatarView(authorName, author?.avatar_url, if (depth == 0) 38.dp else 32.dp)
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                VerifiedName(
                    authorName,
                    author?.verification ?: "",
                    "user",
                    author?.id ?: 0L,
                    Modifier.weight(1f).clickable(enabled = author != null) {
                        author?.username?.let { onProfile(it) }
                    },
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    formatMessageTime(comment.created_at),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
                // Deleted comments get no menu, so they cannot be replied to, copied, edited or
                // deleted from the menu.
                if (!comment.deleted) {
                    Box {
                        LynxIconButton(
                            onClick = { menu = true },
                            modifier = Modifier.size(36.dp),
                            enabled = !busy
                        ) { Text("⋮") }
                        LynxDropdownMenu(menu, { menu = false }) {
                            LynxMenuAction("Ответить", LynxIcons.Default.Reply, ReplyMenuClick(onReply, menuState))
                            LynxMenuAction("Скопировать текст", LynxIcons.Outlined.ContentCopy, CopyMenuClick(clipboard, comment, menuState))
                            if (isMine) {
                                // Editing is offered only on the user's own comments, while
                                // deletion below is also offered to moderators.
                                LynxMenuAction("Редактировать", LynxIcons.Default.Edit, EditMenuClick(onEdit, menuState))
                            }
                            if (isMine || canModerate) {
                                LynxMenuDivider()
                                LynxMenuAction("Удалить комментарий", LynxIcons.Default.DeleteOutline, DeleteMenuClick(onDelete, menuState), true)
                            }
                        }
                    }
                }
            }
            comment.reply_to?.let {
                Text(
                    "Ответ @${it.username}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Deleted text is drawn plain and muted, without the link and profile handling of
            // `LynxLinkText`.
            if (comment.deleted) {
                Text(comment.text, color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                LynxLinkText(comment.text, color = MaterialTheme.colorScheme.onSurface, onOpenProfile = onProfile)
            }
            comment.edited_at?.let {
                // The edited mark is hidden on deleted comments even when `edited_at` is set.
                if (!comment.deleted) Text(
                    "изменено",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Reply and like buttons exist only for comments that are not deleted, and they are
            // disabled while a call for the comment runs.
            if (!comment.deleted) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onReply, enabled = !busy) { Text("Ответить") }
                    LynxIconButton(
                        onClick = onLike,
                        modifier = Modifier.size(36.dp),
                        enabled = !busy
                    ) {
                        Icon(
                            if (comment.liked_by_me) LynxIcons.Default.Favorite else LynxIcons.Default.FavoriteBorder,
                            "Реакция",
                            tint = if (comment.liked_by_me) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The like count is hidden at zero, so only the heart icon shows.
                    if (comment.likes > 0) {
                        Text(comment.likes.toString(), style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
        }
    }
}
