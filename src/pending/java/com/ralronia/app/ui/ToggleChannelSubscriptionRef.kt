package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The Long argument is handed straight to toggleChannelSubscription, as descriptor (J)V records.
 */
internal class ToggleChannelSubscriptionRef(
    viewModel: AppViewModel
) : (Long) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "toggleChannelSubscription", "toggleChannelSubscription(J)V", 0) {
    override fun invoke(p1: Long) = (receiver as AppViewModel).toggleChannelSubscription(p1)
}
