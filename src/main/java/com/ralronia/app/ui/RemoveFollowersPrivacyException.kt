/*
 * Callable object that hands a username unchanged to the view model's
 * removeFollowersPrivacyException.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class RemoveFollowersPrivacyException(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(username: String) = viewModel.removeFollowersPrivacyException(username)
}
