/*
 * Post click handler that ignores the post and returns Unit.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private object DiscoverPostClick : (PostDto) -> Unit {
    override fun invoke(post: PostDto) = Unit
}
