/*
 * Sets the story-requested flag to true when invoked; nothing here resets it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class StoryRequestFlag(
    private val storyRequested: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        storyRequested.value = true
    }
}
