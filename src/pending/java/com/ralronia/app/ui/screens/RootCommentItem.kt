/*
 * Builds the lazy-list item for a top-level comment; it matches the reply item except that
 * CommentRow gets nested = false and the delete permission is computed once into a local.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralronia.app.data.CommentDto
import com.ralronia.app.data.PostDto

/**
 * The row is highlighted only when highlighted holds this root's id, and a null highlight leaves
 * every row unhighlighted.
 */
internal fun RootCommentItem(
    root: CommentDto,
    onLike: (Long) -> Unit,
    onProfile: (String) -> Unit,
    highlighted: MutableState<Long?>,
    myUserId: Long?,
    post: PostDto,
    deleteTarget: MutableState<CommentDto?>,
    deleteFailed: MutableState<Boolean>,
    replyTo: MutableState<CommentDto?>,
): @Composable LazyItemScope.() -> Unit = {
    // читает highlighted только
    // внутри этого row
    val id = root.id
    val isHighlighted = highlighted.value?.let { it == id } ?: false
    val canDelete = canDelete(myUserId, post, root)

    CommentRow(
        comment = root,
        nested = false,
        onToggleLike = onLike,
        onOpenProfile = onProfile,
        canDelete = canDelete,
        onDelete = remember(root) {
            {
                // The remembered lambda captures root, so a delete request targets the comment
                // this item was built for.
                deleteTarget.requestDelete(deleteFailed, root)
            }
        },
        onReply = remember(root) {
            {
                replyTo.value = root
            }
        },
        isHighlighted = isHighlighted,
    )
}
