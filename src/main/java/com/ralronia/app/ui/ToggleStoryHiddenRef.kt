/*
 * Adapts AppViewModel.toggleStoryHidden into a (String) -> Unit value, forwarding the string key
 * unchanged.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ToggleStoryHiddenRef(
    private val viewModel: AppViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.toggleStoryHidden(p1)
}
