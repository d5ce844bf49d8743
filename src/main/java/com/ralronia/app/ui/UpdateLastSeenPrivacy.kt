/*
 * Callable object that passes a privacy string to the view model's updateLastSeenPrivacy.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class UpdateLastSeenPrivacy(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(privacy: String) = viewModel.updateLastSeenPrivacy(privacy)
}
