package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 matches closeComments taking no arguments, and descriptor ()V confirms it.
 */
internal class CloseCommentsRef(
    viewModel: AppViewModel
) : () -> Unit, FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "closeComments", "closeComments()V", 0) {
    override fun invoke() = (receiver as AppViewModel).closeComments()
}
