/*
 * A callback that clears the shared story username by setting it to null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearStoryUsername(
    private val storyUsername: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        storyUsername.value = null
    }
}
