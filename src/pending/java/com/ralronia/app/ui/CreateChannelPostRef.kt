package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2: the Long comes first, then the String, as in (JLjava/lang/String;)V.
 */
internal class CreateChannelPostRef(
    viewModel: AppViewModel
) : (Long, String) -> Unit, FunctionReferenceImpl(2, viewModel, AppViewModel::class.java, "createChannelPost", "createChannelPost(JLjava/lang/String;)V", 0) {
    override fun invoke(p1: Long, p2: String) = (receiver as AppViewModel).createChannelPost(p1, p2)
}
