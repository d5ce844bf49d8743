/*
 * A Float callback that writes each received value into the shared backProgress state, so
 * composables reading that state recompose with the latest progress.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableFloatState

private class EdgeBackProgressCallbackLambda(
    private val backProgress: androidx.compose.runtime.MutableFloatState,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        backProgress.floatValue = value
    }
}
