/*
 * Callable object that hands a username unchanged to the view model's
 * removeFollowingPrivacyException.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class RemoveFollowingPrivacyException(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(username: String) = viewModel.removeFollowingPrivacyException(username)
}
