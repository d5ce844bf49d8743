/*
 * On dispose, unregisters the display listener from the DisplayManager so it stops receiving
 * display callbacks.
 */
package com.ralronia.app.ui.components

import android.hardware.display.DisplayManager
import androidx.compose.runtime.DisposableEffectResult

internal class StoryCameraDisplayListenerDisposable(
    private val displays: DisplayManager,
    private val listener: DisplayManager.DisplayListener,
) : DisposableEffectResult {

    override fun dispose() {
        displays.unregisterDisplayListener(listener)
    }
}
