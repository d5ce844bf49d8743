/*
 * Dispose handler for the call screen that detaches the lifecycle observer and then tells
 * RealtimeManager that the surface identified by visibilityToken is no longer visible.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ralronia.app.realtime.RealtimeManager

class CallScreenVisibilityDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val visibilityToken: Any,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        RealtimeManager.setCallSurfaceVisible(visibilityToken, false)
    }
}
