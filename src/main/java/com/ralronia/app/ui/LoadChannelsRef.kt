/*
 * Adapts AppViewModel.loadChannels into a (String) -> Unit value, forwarding the string unchanged.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class LoadChannelsRef(
    private val viewModel: AppViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.loadChannels(p1)
}
