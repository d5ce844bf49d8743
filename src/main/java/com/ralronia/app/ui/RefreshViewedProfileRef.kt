/*
 * A no-argument function object whose invocation calls the view model's refreshViewedProfile.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class RefreshViewedProfileRef(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshViewedProfile()
    }
}
