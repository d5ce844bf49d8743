/*
 * Adapts AppViewModel.openChannel into a (ChannelDto) -> Unit value, handing the whole ChannelDto
 * object to the view model.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import com.ralronia.app.data.ChannelDto

internal class OpenChannelRef(
    private val viewModel: AppViewModel
) : (ChannelDto) -> Unit {
    override fun invoke(p1: ChannelDto) = viewModel.openChannel(p1)
}
