/*
 * Adapts a MutableFloatState into a (Float) -> Unit that stores each received value in it.
 */
package com.ralronia.app

import androidx.compose.runtime.MutableFloatState

private class EdgeProgressCallback(
    private val progressDelegate: MutableFloatState
) : (Float) -> Unit {
    override fun invoke(next: Float) {
        progressDelegate.floatValue = next
    }

}
