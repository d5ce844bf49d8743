/*
 * The semicolon ends the if, so heartFlash is set to true on every call, while onLike runs only
 * for an unliked post.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.PostDto

class PostCardLikeClick(private val post: PostDto, private val onLike: () -> Unit, private val heartFlash: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { if (!post.liked_by_me) onLike(); heartFlash.value = true }
}
