/*
 * Callable object that passes a privacy string to the view model's updateFollowersPrivacy.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class UpdateFollowersPrivacy(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(privacy: String) = viewModel.updateFollowersPrivacy(privacy)
}
