package com.ralronia.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.ralronia.app.ui.components.RoundVolumePlayback

/**
 * Effect result that unregisters this callback from RoundVolumePlayback when the effect leaves
 * composition.
 */
private class VolumeDisposable(
    private val callback: () -> Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        // Only clear the handler if it has not been replaced by another screen.
        if (RoundVolumePlayback.onVolume === callback) RoundVolumePlayback.onVolume = null
    }
}
