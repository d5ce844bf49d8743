/*
 * Effect cleanup that, on dispose, reports not ready by calling onReady with false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult

private class VideoMessageBubbleDisposable(private val onReady: (Boolean) -> Unit) : DisposableEffectResult {
    override fun dispose() {
        onReady(false)
    }
}
