/*
 * No-argument callable that just runs the view model's toggleViewedFollow.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ToggleViewedFollow(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleViewedFollow()
}
