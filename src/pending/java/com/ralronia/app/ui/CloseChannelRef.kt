package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CloseChannelRef(
    viewModel: AppViewModel
) : () -> Unit, FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "closeChannel", "closeChannel()V", 0) {
    /**
     * Takes no channel id; closeChannel is called with no arguments.
     */
    override fun invoke() = (receiver as AppViewModel).closeChannel()
}
