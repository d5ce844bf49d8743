/*
 * Callable object that passes a privacy string to the view model's updateFollowingPrivacy.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class UpdateFollowingPrivacy(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(privacy: String) = viewModel.updateFollowingPrivacy(privacy)
}
