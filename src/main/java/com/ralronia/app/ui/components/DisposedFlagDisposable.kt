/*
 * Sets the shared BooleanRef to true when disposed, so other holders can detect disposal.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.DisposableEffectResult
import kotlin.jvm.internal.Ref

private class DisposedFlagDisposable(
    private val disposed: Ref.BooleanRef
) : DisposableEffectResult {
    override fun dispose() {
        disposed.element = true
    }
}
