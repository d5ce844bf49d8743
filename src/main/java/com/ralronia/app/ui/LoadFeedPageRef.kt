/*
 * Adapts AppViewModel.loadFeedPage into a (Boolean) -> Unit value, forwarding the flag unchanged.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class LoadFeedPageRef(
    private val viewModel: AppViewModel
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = viewModel.loadFeedPage(p1)
}
