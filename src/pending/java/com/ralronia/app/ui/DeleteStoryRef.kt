package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DeleteStoryRef(
    viewModel: AppViewModel
) : (Long) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "deleteStory", "deleteStory(J)V", 0) {
    /**
     * Forwards to the bound view model with the Long passed unchanged.
     */
    override fun invoke(p1: Long) = (receiver as AppViewModel).deleteStory(p1)
}
