/*
 * Adapts AppViewModel.closeChannel into a no-argument () -> Unit callback that callers can hold.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class CloseChannelRef(
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() = viewModel.closeChannel()
}
