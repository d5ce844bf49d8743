/*
 * A no-argument function object whose invocation calls the view model's closeUserProfile.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class CloseUserProfileRef(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeUserProfile()
    }
}
