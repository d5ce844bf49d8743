/*
 * Compose dispose handler that stops and then releases an optional MediaPlayer when its effect
 * leaves composition.
 */
package com.ralronia.app.ui.screens

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class CallAudioCuesDisposable(
    private val scope: DisposableEffectScope,
    private val player: MediaPlayer?,
) : DisposableEffectResult {
    override fun dispose() {
        // Each call is wrapped on its own, so a stop that throws still lets release run.
        runCatching { player?.stop() }
        runCatching { player?.release() }
    }
}
