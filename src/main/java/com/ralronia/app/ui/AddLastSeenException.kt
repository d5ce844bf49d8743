/*
 * Callable object that forwards a username straight to the view model's addLastSeenException.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class AddLastSeenException(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(username: String) = viewModel.addLastSeenException(username)
}
