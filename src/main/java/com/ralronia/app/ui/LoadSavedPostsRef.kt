/*
 * Adapts AppViewModel.loadSavedPosts into a no-argument () -> Unit callback that callers can hold.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class LoadSavedPostsRef(
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() = viewModel.loadSavedPosts()
}
