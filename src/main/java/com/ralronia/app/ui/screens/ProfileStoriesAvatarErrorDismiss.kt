/*
 * Clears the shared error state when invoked, dismissing any shown message.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ProfileStoriesAvatarErrorDismiss(
    val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        error.value = null
    }
}
