/*
 * Callable object that forwards a username straight to the view model's removeCallException.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class RemoveCallException(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(username: String) = viewModel.removeCallException(username)
}
