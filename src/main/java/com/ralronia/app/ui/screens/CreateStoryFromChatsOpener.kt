/*
 * A no-argument callback that sets a shared Compose flag to true each time it is invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateStoryFromChatsOpener(
    private val createStoryFromChatsDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        createStoryFromChatsDelegate.value = true
    }
}
