/*
 * A disposable effect result whose dispose does nothing.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.DisposableEffectResult

private class EmptyDisposable : DisposableEffectResult {
    override fun dispose() {}
}
