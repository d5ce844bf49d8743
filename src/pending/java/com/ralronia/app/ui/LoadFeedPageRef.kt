package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and descriptor (Z)V match one Boolean argument and no result.
 */
internal class LoadFeedPageRef(
    viewModel: AppViewModel
) : (Boolean) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "loadFeedPage", "loadFeedPage(Z)V", 0) {
    override fun invoke(p1: Boolean) = (receiver as AppViewModel).loadFeedPage(p1)
}
