/*
 * Adapts AppViewModel.createChannelPost into a (Long, String) -> Unit value, forwarding both
 * arguments in order.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class CreateChannelPostRef(
    private val viewModel: AppViewModel
) : (Long, String) -> Unit {
    override fun invoke(p1: Long, p2: String) = viewModel.createChannelPost(p1, p2)
}
