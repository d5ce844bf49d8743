/*
 * Animation frame callback that copies each animated value into the mini view's x state and
 * ignores velocity.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MiniXUpdater(
    private val miniX: MutableState<Float>,
) : (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        miniX.value = value
    }
}
