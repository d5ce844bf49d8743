package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Argument order follows the descriptor: three Strings, then a Boolean; reordering breaks callers.
 */
internal class CreateChannelRef(
    viewModel: AppViewModel
) : (String, String, String, Boolean) -> Unit, FunctionReferenceImpl(4, viewModel, AppViewModel::class.java, "createChannel", "createChannel(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", 0) {
    override fun invoke(p1: String, p2: String, p3: String, p4: Boolean) = (receiver as AppViewModel).createChannel(p1, p2, p3, p4)
}
