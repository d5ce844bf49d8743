/*
 * Renders one post row of an indexed lazy list: the post at the given index is drawn by PostCard,
 * and each card callback is bound to that post before it reaches the matching constructor
 * callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.PostDto

/**
 * Post card wrapped in a horizontally padded column.
 */
class PostColumnItemContent(
    private val items: List<PostDto>,
    private val onProfile: (String) -> Unit,
    private val onLike: (PostDto) -> Unit,
    private val onComments: (PostDto) -> Unit,
    private val onOpenMedia: (PostDto, Int) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val post = items[index]
        Column(modifier = Modifier.padding(horizontal = 12.dp),
               verticalArrangement = Arrangement.Top,
               horizontalAlignment = Alignment.Start) {
            // Author clicks go straight to onProfile with whatever String PostCard supplies, while
            // media opens always report index 0 for this post.
            PostCard(post = post, onLike = { onLike(post) },
                onComment = { onComments(post) }, onAuthorClick = onProfile,
                onMediaOpen = { onOpenMedia(post, 0) })
        }
    }
}
