/*
 * Dispose handler that sets the root view's keepScreenOn flag back to the value it was given as
 * previous.
 */
package com.ralronia.app.ui.screens

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

class KeepScreenOnDisposable(
    private val rootView: View,
    private val previous: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        rootView.keepScreenOn = previous
    }
}
