package com.ralronia.app.ui.components

import androidx.compose.runtime.DisposableEffectResult

private class VolumeKeyDisposable(
    private val volumeKey: Any?
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        VideoVolumePlayback.unregister(volumeKey)
    }
}
