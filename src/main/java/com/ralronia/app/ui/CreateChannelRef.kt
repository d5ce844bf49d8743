/*
 * Adapts AppViewModel.createChannel into a four-argument function value, passing three strings and
 * the Boolean in order.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class CreateChannelRef(
    private val viewModel: AppViewModel
) : (String, String, String, Boolean) -> Unit {
    override fun invoke(p1: String, p2: String, p3: String, p4: Boolean) = viewModel.createChannel(p1, p2, p3, p4)
}
