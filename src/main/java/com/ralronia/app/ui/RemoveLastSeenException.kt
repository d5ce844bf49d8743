/*
 * Callable object that forwards a username straight to the view model's removeLastSeenException.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class RemoveLastSeenException(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(username: String) = viewModel.removeLastSeenException(username)
}
