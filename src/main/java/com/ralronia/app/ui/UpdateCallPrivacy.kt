/*
 * Callable object that passes a privacy string to the view model's updateCallPrivacy.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class UpdateCallPrivacy(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(privacy: String) = viewModel.updateCallPrivacy(privacy)
}
