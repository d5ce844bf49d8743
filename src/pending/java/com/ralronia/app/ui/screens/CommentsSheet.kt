/*
 * Shows a post's comments in a full-screen scaffold whose lazy list holds the post, a composer,
 * then each top-level comment followed by a collapsible block of all its nested replies. The raw
 * comment list is split into roots and a parent-to-replies map, and each thread is flattened
 * depth-first for display. Local state tracks the reply target, the draft, which threads are open,
 * a temporary highlight and a delete confirmation. Sending, liking, profile navigation and
 * deletion are passed to the caller's callbacks; deletion reports back through a success callback
 * that decides whether the dialog closes.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CommentDto
import com.ralronia.app.data.PostDto
import kotlinx.coroutines.delay

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun CommentsSheet(
    comments: List<CommentDto>,
    post: PostDto,
    onDismiss: () -> Unit,
    onSend: (String, Long?) -> Unit,
    onLike: (Long) -> Unit,
    onProfile: (String) -> Unit,
    onDeleteComment: (Long, (Boolean) -> Unit) -> Unit,
    highlightCommentId: Long?,
    currentUserHandle: String?
) {
    // Collects every reply below parentId, depth first; visited guards against reply cycles.
    fun descendants(
        replies: Map<Long, List<CommentDto>>,
        parentId: Long,
        visited: MutableSet<Long> = mutableSetOf()
    ): List<CommentDto> {
        // add returns false when the id was already visited, so a repeated id ends that branch.
        // Example: replies {1:[2,3], 2:[4]} gives [2, 4, 3] for parent 1.
        if (!visited.add(parentId)) return emptyList()
        return replies[parentId].orEmpty().flatMap { listOf(it) + descendants(replies, it.id, visited) }
    }

    val listState = rememberLazyListState()
    // Recomputed only when a different comments list arrives; roots keep their incoming order.
    val roots = remember(comments) { comments.filter { it.replyToId == null } }
    // The !! cannot fail because null replyToId values were filtered out just before.
    val replies = remember(comments) { comments.filter { it.replyToId != null }.groupBy { it.replyToId!! } }
    var replyTo by remember { mutableStateOf<CommentDto?>(null) }
    var text by remember { mutableStateOf("") }
    // Seeded once from highlightCommentId, because remember has no key; later changes to the
    // parameter do not reset it, and the effect below clears it.
    var highlighted by remember { mutableStateOf(highlightCommentId) }
    // The current user's id is taken from any comment whose author handle matches, ignoring a
    // leading "@" on either side, so "@ana" matches "ana". It stays null if that user has no
    // comment in the list.
    val myUserId = if (currentUserHandle != null) {
        comments.firstOrNull { it.authorHandle.removePrefix("@") == currentUserHandle.removePrefix("@") }?.authorId
    } else null
    var deleteTarget by remember { mutableStateOf<CommentDto?>(null) }
    var deleting by remember { mutableStateOf(false) }
    var deleteFailed by remember { mutableStateOf(false) }
    var expandedThreads by remember { mutableStateOf(emptySet<Long>()) }

    // Restarts whenever its keys change, which cancels any pending delay from the previous run.
    LaunchedEffect(comments, highlightCommentId, roots) {
        if (highlightCommentId == null) return@LaunchedEffect
        // Opens the thread that holds the highlighted comment, whether it is the root or a reply
        // at any depth, so its row is part of the list.
        roots.firstOrNull { root ->
            root.id == highlightCommentId || descendants(replies, root.id).any { it.id == highlightCommentId }
        }?.let { expandedThreads = expandedThreads + it.id }
        // Index among the displayed rows: each root, its thread divider, then its replies when open.
        var targetIndex = -1
        var row = 0
        for (root in roots) {
            if (root.id == highlightCommentId) {
                targetIndex = row
                break
            }
            row++
            val rootReplies = descendants(replies, root.id)
            if (rootReplies.isNotEmpty()) {
                row++
                if (root.id in expandedThreads) {
                    val i = rootReplies.indexOfFirst { it.id == highlightCommentId }
                    if (i >= 0) {
                        targetIndex = row + i
                        break
                    }
                    row += rootReplies.size
                }
            }
        }
        if (targetIndex >= 0) {
            // The offset of 2 skips the post and composer items placed ahead of the comments.
            listState.animateScrollToItem(targetIndex + 2)
            // The highlight is cleared after 2.5 seconds, but only if the id was found in
            // comments.
            delay(2500)
            highlighted = null
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Comments") },
                navigationIcon = {
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.Close, contentDescription = "Close comments")
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .imePadding()
                .navigationBarsPadding(),
            state = listState,
            contentPadding = PaddingValues(bottom = 16.dp)
        ) {
            item(key = "post") {
                CommentPostContext(post = post, onProfile = onProfile)
            }
            item(key = "composer") {
                CommentComposer(
                    draft = text,
                    replyTo = replyTo,
                    onDraftChange = { text = stripEmptyMentions(it) },
                    onCancelReply = { replyTo = null },
                    onSend = {
                        val body = stripEmptyMentions(text)
                        val target = replyTo
                        when {
                            // A draft that is blank after stripping sends nothing and keeps the
                            // text.
                            body.isBlank() -> Unit
                            target == null -> {
                                // When isTopLevelCommentAllowed rejects the draft, nothing is sent
                                // and the draft stays. A reply whose target fails isReplyAllowed
                                // also matches no branch and sends nothing.
                                if (isTopLevelCommentAllowed(text)) {
                                    onSend(buildTopLevelCommentBody(text), null)
                                    text = ""
                                }
                            }
                            isReplyAllowed(target) -> {
                                onSend(buildReplyBody(target, text), target.id)
                                // Clearing both the draft and the reply target returns the
                                // composer to top-level mode after a reply.
                                text = ""
                                replyTo = null
                            }
                        }
                    }
                )
            }

            // The empty state shows only when there are no comments at all.
            if (comments.isEmpty()) {
                item(key = "empty") { EmptyComments() }
            } else {
                // Keys use the prefixes "c", "thread" and "r" so a root, its divider and a reply
                // never share a key.
                roots.forEach { root ->
                    item(key = "c${root.id}") {
                        // onReply is null when isReplyAllowed rejects the comment. onDelete resets
                        // deleteFailed so each new dialog starts without an old error.
                        CommentRow(
                            c = root,
                            isReply = false,
                            isHighlighted = root.id == highlighted,
                            myUserId = myUserId,
                            postAuthorId = post.authorId,
                            onProfile = onProfile,
                            onReply = if (isReplyAllowed(root)) ({ replyTo = root }) else null,
                            onLike = { onLike(root.id) },
                            onDelete = {
                                deleteFailed = false
                                deleteTarget = root
                            }
                        )
                    }

                    // Recomputed on every composition. Replies at every depth are flattened into
                    // one list and all render with isReply = true.
                    val descendants = descendants(replies, root.id)
                    if (descendants.isNotEmpty()) {
                        item(key = "thread${root.id}") {
                            // count is the total number of nested replies, such as 3 for [2, 4,
                            // 3], not just direct children.
                            ThreadDivider(
                                count = descendants.size,
                                expanded = root.id in expandedThreads,
                                onToggle = {
                                    expandedThreads = if (root.id in expandedThreads) {
                                        // A new set is assigned instead of changing the current
                                        // one, so the state change triggers recomposition.
                                        expandedThreads - root.id
                                    } else {
                                        expandedThreads + root.id
                                    }
                                }
                            )
                        }
                        if (root.id in expandedThreads) {
                            descendants.forEach { reply ->
                                item(key = "r${reply.id}") {
                                    // Each reply keeps its own reply target, so answering a nested
                                    // reply passes that reply's id to onSend.
                                    CommentRow(
                                        c = reply,
                                        isReply = true,
                                        isHighlighted = reply.id == highlighted,
                                        myUserId = myUserId,
                                        postAuthorId = post.authorId,
                                        onProfile = onProfile,
                                        onReply = if (isReplyAllowed(reply)) ({ replyTo = reply }) else null,
                                        onLike = { onLike(reply.id) },
                                        onDelete = {
                                            deleteFailed = false
                                            deleteTarget = reply
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Confirmation before deleting a comment.
    deleteTarget?.let { target ->
        AlertDialog(
            onDismissRequest = {
                deleteTarget = null
                deleteFailed = false
            },
            title = { Text("Delete comment?") },
            text = {
                Column {
                    Text("This can't be undone. The comment will be removed for everyone.")
                    // The error text appears only after a failed callback; a retry clears it
                    // before the new request starts.
                    if (deleteFailed) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "Couldn't delete that comment. Try again.",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleting = true
                        deleteFailed = false
                        onDeleteComment(target.id) { success ->
                            deleting = false
                            // After success the dialog closes, and a composer that was replying to
                            // the deleted comment drops back to top-level mode. The id is also
                            // removed from expandedThreads, which only matters when the deleted
                            // comment was a root.
                            if (success) {
                                deleteTarget = null
                                if (replyTo?.id == target.id) replyTo = null
                                expandedThreads = expandedThreads - target.id
                            } else {
                                // Keep the dialog open and show the error instead of closing it.
                                deleteFailed = true
                            }
                        }
                    },
                    enabled = !deleting
                ) {
                    // The button is disabled while a request is pending, so it cannot send
                    // duplicate deletes.
                    Text(if (deleting) "Deleting..." else "Delete", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) {
                    // Cancel clears only the target; deleteFailed is reset the next time a delete
                    // is started.
                    Text("Cancel")
                }
            }
        )
    }
}
