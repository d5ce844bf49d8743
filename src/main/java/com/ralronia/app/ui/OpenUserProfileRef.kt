/*
 * A function object that passes its string argument to the view model's openUserProfile.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class OpenUserProfileRef(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.openUserProfile(value)
    }
}
