package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ReportStoryRef(
    viewModel: AppViewModel
) : (Long) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "reportStory", "reportStory(J)V", 0) {
    /**
     * The cast cannot fail, because the constructor only accepts an AppViewModel receiver.
     */
    override fun invoke(p1: Long) = (receiver as AppViewModel).reportStory(p1)
}
