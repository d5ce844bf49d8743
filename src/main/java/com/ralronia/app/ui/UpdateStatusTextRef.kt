/*
 * Adapts AppViewModel.updateStatusText into a (String) -> Unit value, forwarding the new text
 * unchanged.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class UpdateStatusTextRef(
    private val viewModel: AppViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.updateStatusText(p1)
}
