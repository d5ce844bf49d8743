/*
 * On dispose, sets a shared boolean reference to true, so holders of that reference can see the
 * effect has ended.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.DisposableEffectResult
import kotlin.jvm.internal.Ref

internal class StoryCameraDisposedFlag(
    private val disposed: Ref.BooleanRef,
) : DisposableEffectResult {

    override fun dispose() {
        disposed.element = true
    }
}
