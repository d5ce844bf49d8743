package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Takes the story key as a String, unlike the Long-based story actions here.
 */
internal class ToggleStoryHiddenRef(
    viewModel: AppViewModel
) : (String) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "toggleStoryHidden", "toggleStoryHidden(Ljava/lang/String;)V", 0) {
    override fun invoke(p1: String) = (receiver as AppViewModel).toggleStoryHidden(p1)
}
