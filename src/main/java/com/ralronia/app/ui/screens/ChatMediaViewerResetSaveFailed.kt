/*
 * Clears the save-failed flag when invoked, as a no-argument action bound to one shared boolean
 * state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatMediaViewerResetSaveFailed(private val saveFailed: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        chatMediaViewerSetSaveFailed(saveFailed, false)
    }
}
