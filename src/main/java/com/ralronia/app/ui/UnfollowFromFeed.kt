/*
 * Callable object that forwards a username straight to the view model's unfollowFromFeed.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class UnfollowFromFeed(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(username: String) = viewModel.unfollowFromFeed(username)
}
