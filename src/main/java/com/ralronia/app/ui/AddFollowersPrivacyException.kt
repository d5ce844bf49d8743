/*
 * Callable object that hands a username unchanged to the view model's
 * addFollowersPrivacyException.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class AddFollowersPrivacyException(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(username: String) = viewModel.addFollowersPrivacyException(username)
}
