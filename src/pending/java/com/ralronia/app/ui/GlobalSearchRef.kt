package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The search text goes through unchanged; empty or blank text is not filtered here.
 */
internal class GlobalSearchRef(
    viewModel: AppViewModel
) : (String) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "globalSearch", "globalSearch(Ljava/lang/String;)V", 0) {
    override fun invoke(p1: String) = (receiver as AppViewModel).globalSearch(p1)
}
