/*
 * Callback that clears the shared transcription error text by setting it to null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class ClearTranscriptionError(
    private val transcriptionError: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        transcriptionError.value = null
    }
}
