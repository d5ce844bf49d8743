package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to one view model instance fixed at construction; invoke never rebinds it.
 */
internal class ArchiveStoryRef(
    viewModel: AppViewModel
) : (Long) -> Unit, FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "archiveStory", "archiveStory(J)V", 0) {
    override fun invoke(p1: Long) = (receiver as AppViewModel).archiveStory(p1)
}
