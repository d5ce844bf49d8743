/*
 * Renders one entry of a profile's post feed, chosen by index. Each entry is a PostCard whose
 * callbacks are bound to that post's id, plus a status label under any post that is not
 * "published". When an edit, status or delete handler is null, PostCard gets null for that action.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.PostDto
import com.ralronia.app.data.MediaUploadResponse

/**
 * Renders a [PostCard] for each user post in the profile feed, followed by a
 * status label for posts that are not published.
 *
 * Used as the item content of the lazy list of posts.
 */
internal class ProfileScreenPostItems(
    private val items: List<PostDto>,
    private val openProfileLink: (String) -> Unit,
    private val onLike: (Long) -> Unit,
    private val onComments: (Long) -> Unit,
    private val onEditPost: ((Long, String) -> Unit)?,
    private val onPostStatus: ((Long, String) -> Unit)?,
    private val onDeletePost: ((Long) -> Unit)?,
    private val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws IndexOutOfBoundsException.
        val post = items[index]
        Column(modifier = Modifier.padding(horizontal = 12.dp)) {
            PostCard(
                post = post,
                onLike = { onLike(post.id) },
                onComment = { onComments(post.id) },
                onAuthorClick = openProfileLink,
                onEdit = onEditPost?.let { edit -> { body: String -> edit(post.id, body) } },
                onStatusChange = onPostStatus?.let { status -> { value: String -> status(post.id, value) } },
                onDelete = onDeletePost?.let { delete -> { delete(post.id) } },
                onMediaOpen = ProfileScreenPostMedia(post, onOpenMedia)
            )
            // The status is matched exactly, so a differently cased "Published" still gets a
            // label. Statuses other than "hidden" and "archived" are shown as their raw text.
            if (post.status != "published") {
                Text(
                    text = when (post.status) {
                        "hidden" -> "Скрыто"
                        "archived" -> "Архив"
                        else -> post.status
                    },
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(start = 12.dp, top = 3.dp)
                )
            }
        }
    }
}
