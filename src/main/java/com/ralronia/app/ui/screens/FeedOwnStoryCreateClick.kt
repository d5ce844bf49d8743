/*
 * Click handler that sets the shared createStoryOpen state to true, and a repeated call changes
 * nothing.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FeedOwnStoryCreateClick(
    private val createStoryOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        createStoryOpen.value = true
    }
}
