/*
 * Click handler that writes ownStoryGroupIndex into the shared nullable storyViewerGroupIndex
 * state, and it never writes null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FeedOwnStoryViewerOpen(
    private val ownStoryGroupIndex: Int,
    private val storyViewerGroupIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        storyViewerGroupIndex.value = ownStoryGroupIndex
    }
}
