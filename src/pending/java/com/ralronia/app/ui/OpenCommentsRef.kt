package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor (J)V names one Long argument; keep it in step with openComments.
 */
internal class OpenCommentsRef(
    viewModel: AppViewModel
) : (Long) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "openComments", "openComments(J)V", 0) {
    override fun invoke(p1: Long) = (receiver as AppViewModel).openComments(p1)
}
