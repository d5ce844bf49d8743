package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor (J)V means a single Long goes in and Unit comes out, matching invoke below.
 */
internal class LoadStoryViewersRef(
    viewModel: AppViewModel
) : (Long) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "loadStoryViewers", "loadStoryViewers(J)V", 0) {
    override fun invoke(p1: Long) = (receiver as AppViewModel).loadStoryViewers(p1)
}
