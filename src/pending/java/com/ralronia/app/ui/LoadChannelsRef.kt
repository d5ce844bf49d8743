package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadChannelsRef(
    viewModel: AppViewModel
) : (String) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "loadChannels", "loadChannels(Ljava/lang/String;)V", 0) {
    /**
     * The String is forwarded as given, with no trimming or validation here.
     */
    override fun invoke(p1: String) = (receiver as AppViewModel).loadChannels(p1)
}
