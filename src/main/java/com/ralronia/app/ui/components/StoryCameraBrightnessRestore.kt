/*
 * On dispose, puts a saved screen brightness back on the window and does nothing if either is
 * null.
 */
package com.ralronia.app.ui.components

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

internal class StoryCameraBrightnessRestore(
    private val previousBrightness: Float?,
    private val window: Window?,
) : DisposableEffectResult {

    override fun dispose() {
        val previous = previousBrightness ?: return
        val win = window ?: return
        val params = win.attributes?.also { it.screenBrightness = previous }
        // Assigning the attributes back is what makes the window apply the changed brightness.
        win.attributes = params
    }
}
