/*
 * Invoking it sets saveFailedState to false, clearing any earlier save failure flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MediaViewerScreenClearSaveFailed(
    private val saveFailedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        saveFailedState.value = false
    }
}
