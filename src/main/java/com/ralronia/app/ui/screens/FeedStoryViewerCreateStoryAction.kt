/*
 * Action that sets the shared createStoryOpen state to true, so it has the same effect as
 * FeedOwnStoryCreateClick.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FeedStoryViewerCreateStoryAction(
    private val createStoryOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        createStoryOpen.value = true
    }
}
