package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 5 must equal the parameter count: a Long, three Strings, then an Int, per the descriptor.
 */
internal class UpdateStoryRef(
    viewModel: AppViewModel
) : (Long, String, String, String, Int) -> Unit, FunctionReferenceImpl(5, viewModel, AppViewModel::class.java, "updateStory", "updateStory(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V", 0) {
    override fun invoke(p1: Long, p2: String, p3: String, p4: String, p5: Int) = (receiver as AppViewModel).updateStory(p1, p2, p3, p4, p5)
}
