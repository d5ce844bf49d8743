/*
 * Calls onLike only while post.liked_by_me is false, so a repeat tap never calls it again;
 * heartFlash becomes true every time.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.PostDto

class PostCardLikeButton(private val post: PostDto, private val onLike: () -> Unit, private val heartFlash: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { if (!post.liked_by_me) onLike(); heartFlash.value = true }
}
