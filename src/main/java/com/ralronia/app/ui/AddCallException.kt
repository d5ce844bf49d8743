/*
 * Callable object that forwards a username straight to the view model's addCallException.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class AddCallException(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(username: String) = viewModel.addCallException(username)
}
