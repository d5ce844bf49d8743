/*
 * Builds the rows of a comment thread inside a lazy list, as the content lambda a LazyColumn
 * receives. Each precomputed (comment, indent) pair becomes a CommunityCommentRow whose callbacks
 * come from helper factories that write the shared MutableState holders. Top-level comments with
 * replies also get a button that toggles their expansion. A placeholder appears when the list is
 * empty, and a load-more footer appears while more pages remain.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCommentDto

import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own; every field is a shared holder or a snapshot, so a new instance must
 * be built whenever rows or byParent change.
 */
private class CommunityCommentsListContent(
    private val rows: List<Pair<CommunityCommentDto, Int>>,
    private val comments: MutableState<List<CommunityCommentDto>>,
    private val reduced: Boolean,
    private val myUserId: Long?,
    private val canModerate: Boolean,
    private val onProfile: (String) -> Unit,
    private val replyTo: MutableState<CommunityCommentDto?>,
    private val expanded: MutableState<Set<Long>>,
    private val byParent: Map<Long, List<CommunityCommentDto>>,
    private val busyIds: MutableState<Set<Long>>,
    private val clientId: MutableState<String>,
    private val api: RalroNiaApi,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val editing: MutableState<CommunityCommentDto?>,
    private val deleting: MutableState<CommunityCommentDto?>,
    private val deleteFailed: MutableState<Boolean>,
    private val hasMore: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val rawMessageId: Long,
    private val pageCursor: MutableLongState,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
            // The placeholder is added before the row items, and the rows still run, so an empty
            // list shows only the placeholder and possibly the footer.
            if (comments.value.isEmpty()) {
                lazyColumn.item { EmptyCommentsPlaceholder() }
            }
            // Keys are comment ids, so each id may appear only once in rows; Compose rejects
            // duplicate keys.
            lazyColumn.items(rows, key = { (c, _) -> c.id }) { (c, indent) ->
                Column(Modifier.fillMaxWidth().animateContentSize(tween(if (reduced) 0 else 180))) {
                    // Indent is capped at 2, so a reply nested three levels deep is drawn at level
                    // 2.
                    CommunityCommentRow(
                        comment = c, indentLevel = indent.coerceAtMost(2),
                        myUserId = myUserId, canModerate = canModerate, busy = c.id in busyIds.value,
                        onProfile = onProfile,
                        onReply = remember(replyTo, c, expanded, comments) {
                            // The clientId holder is passed through but is not one of the remember
                            // keys.
                            replyAction(c, replyTo, expanded, comments, clientId)
                        },
                        onRemove = removeAction(c, api, scope, busyIds, comments, error),
                        onEdit = remember(c) { editAction(c, editing) },
                        onDelete = remember(c) { confirmDeleteAction(c, deleting, deleteFailed) },
                    )
                    // Only top-level rows get the toggle for their replies.
                    if (indent == 0) {
                        // Looks up direct children only, which decides whether the toggle appears
                        // at all.
                        val replyCount = byParent[c.id]
                        if (!replyCount.isNullOrEmpty()) {
                            // The label count comes from descendants(), not from the
                            // direct-children list checked above.
                            val descendantCount = descendants(byParent, c.id).size
                            TextButton(
                                onClick = remember(expanded, c) { toggleExpandedAction(c, expanded) },
                                modifier = Modifier.padding(start = 58.dp),
                            ) {
                                RepliesLabel(c, descendantCount, expanded)
                            }
                        }
                    }
                }
            }
            // The footer shares the pageCursor and loading holders, so paging state lives outside
            // this class.
            if (hasMore.value) {
                lazyColumn.item {
                    LoadMoreFooter(loading, scope, api, rawMessageId, pageCursor, comments, hasMore, error)
                }
            }
    }
}
