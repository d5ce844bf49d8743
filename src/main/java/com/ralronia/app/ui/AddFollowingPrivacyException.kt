/*
 * Callable object that hands a username unchanged to the view model's
 * addFollowingPrivacyException.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class AddFollowingPrivacyException(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(username: String) = viewModel.addFollowingPrivacyException(username)
}
