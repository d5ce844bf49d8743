package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class UnfollowAction(private val post: PostDto, private val onUnfollow: (String) -> Unit) :
    () -> Unit {
    override fun invoke() {
        // A null author, or a null or blank username, skips onUnfollow.
        post.author?.username?.takeIf { it.isNotBlank() }?.let(onUnfollow)
    }
}
