package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import com.ralronia.app.data.ChannelDto
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Passes the whole ChannelDto object rather than an id, and the descriptor names its class.
 */
internal class OpenChannelRef(
    viewModel: AppViewModel
) : (ChannelDto) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "openChannel", "openChannel(Lcom/ralronia/app/data/ChannelDto;)V", 0) {
    override fun invoke(p1: ChannelDto) = (receiver as AppViewModel).openChannel(p1)
}
