/*
 * Callable object that passes a post id to the view model's toggleLike.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ToggleLike(private val viewModel: AppViewModel) : (Long) -> Unit {
    override fun invoke(postId: Long) = viewModel.toggleLike(postId)
}
