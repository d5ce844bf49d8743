/*
 * No-argument callable that just runs the view model's loadCallSettings.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class LoadCallSettings(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadCallSettings()
}
