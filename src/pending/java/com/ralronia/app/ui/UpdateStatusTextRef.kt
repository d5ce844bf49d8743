package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class UpdateStatusTextRef(
    viewModel: AppViewModel
) : (String) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "updateStatusText", "updateStatusText(Ljava/lang/String;)V", 0) {
    /**
     * The text is forwarded unchanged, with no length or empty check before the call.
     */
    override fun invoke(p1: String) = (receiver as AppViewModel).updateStatusText(p1)
}
