package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Sets the save-failed flag back to false each time it is invoked.
 */
private class MediaViewerScreenClearSaveFailed(
    private val saveFailedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        saveFailed(saveFailedState, false)
    }
}
