/*
 * Tap handler that calls onLike only when liked_by_me is false and sets heartFlash to true
 * regardless.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.PostDto

class PostCardLikeTap(private val post: PostDto, private val onLike: () -> Unit, private val heartFlash: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { if (!post.liked_by_me) onLike(); heartFlash.value = true }
}
