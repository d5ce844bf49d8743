/*
 * Adapts the view model's loadRegistrationSettings call into a no-argument callback for UI
 * triggers.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class RalroNiaAppLoadRegistrationSettingsAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadRegistrationSettings()
    }
}
