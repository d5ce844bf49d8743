/*
 * Renders one post of an indexed lazy list as a bare PostCard with no wrapping layout, binding
 * like, comment and media callbacks to the post at the given index; media opens report index 0.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ralronia.app.data.PostDto

class PostItemContent(
    private val items: List<PostDto>,
    private val onProfile: (String) -> Unit,
    private val onLike: (PostDto) -> Unit,
    private val onComments: (PostDto) -> Unit,
    private val onOpenMedia: (PostDto, Int) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val post = items[index]
        PostCard(post = post, onLike = { onLike(post) },
            onComment = { onComments(post) }, onAuthorClick = onProfile,
            onMediaOpen = { onOpenMedia(post, 0) })
    }
}
