/*
 * Adapts AppViewModel.archiveStory into a (Long) -> Unit value, passing the id straight through.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ArchiveStoryRef(
    private val viewModel: AppViewModel
) : (Long) -> Unit {
    override fun invoke(p1: Long) = viewModel.archiveStory(p1)
}
