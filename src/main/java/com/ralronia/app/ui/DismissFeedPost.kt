/*
 * Callable object that passes a post id to the view model's dismissFeedPost.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class DismissFeedPost(private val viewModel: AppViewModel) : (Long) -> Unit {
    override fun invoke(postId: Long) = viewModel.dismissFeedPost(postId)
}
