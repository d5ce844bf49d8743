package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and descriptor strings describe the target, so renaming markStoryViewed means updating
 * both.
 */
internal class MarkStoryViewedRef(
    viewModel: AppViewModel
) : (Long) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "markStoryViewed", "markStoryViewed(J)V", 0) {
    override fun invoke(p1: Long) = (receiver as AppViewModel).markStoryViewed(p1)
}
