/*
 * Adapts AppViewModel.toggleChannelSubscription into a (Long) -> Unit value, passing the channel
 * id straight through.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ToggleChannelSubscriptionRef(
    private val viewModel: AppViewModel
) : (Long) -> Unit {
    override fun invoke(p1: Long) = viewModel.toggleChannelSubscription(p1)
}
