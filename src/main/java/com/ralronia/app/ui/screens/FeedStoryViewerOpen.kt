/*
 * A no-argument callback bound to one index. Invoking it writes that index into
 * storyViewerGroupIndex, so any code reading that state sees the selected story group.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FeedStoryViewerOpen(
    private val index: Int,
    private val storyViewerGroupIndex: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        storyViewerGroupIndex.value = index
    }
}
