package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and descriptor ()V mean no arguments, matching the () -> Unit type.
 */
internal class LoadSavedPostsRef(
    viewModel: AppViewModel
) : () -> Unit, FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "loadSavedPosts", "loadSavedPosts()V", 0) {
    override fun invoke() = (receiver as AppViewModel).loadSavedPosts()
}
