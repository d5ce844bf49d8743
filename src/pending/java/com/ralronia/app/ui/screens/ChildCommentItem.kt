/*
 * Builds the lazy-list item for one reply, passing it to CommentRow as nested and wiring its
 * delete and reply actions to shared states owned by the caller.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralronia.app.data.CommentDto
import com.ralronia.app.data.PostDto

internal fun ChildCommentItem(
    child: CommentDto,
    onLike: (Long) -> Unit,
    onProfile: (String) -> Unit,
    highlighted: MutableState<Long?>,
    myUserId: Long?,
    post: PostDto,
    deleteTarget: MutableState<CommentDto?>,
    deleteFailed: MutableState<Boolean>,
    replyTo: MutableState<CommentDto?>,
): @Composable LazyItemScope.() -> Unit = {
    val id = child.id
    val isHighlighted = highlighted.value?.let { it == id } ?: false
    CommentRow(
        comment = child,
        nested = true,
        onToggleLike = onLike,
        onOpenProfile = onProfile,
        canDelete = canDelete(myUserId, post, child),
        onDelete = remember(child) {
            {
                // remember(child) keeps this lambda across recompositions until the child changes,
                // and a click hands the comment and the failure flag to requestDelete.
                deleteTarget.requestDelete(deleteFailed, child)
            }
        },
        onReply = remember(child) {
            {
                // Stores the reply itself in replyTo, not its root, so the next reply targets this
                // exact comment.
                replyTo.value = child
            }
        },
        isHighlighted = isHighlighted,
    )
}
