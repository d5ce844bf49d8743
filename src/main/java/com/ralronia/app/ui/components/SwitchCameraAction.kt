/*
 * Packages the arguments of the package-level switchCamera function into a no-argument action, so
 * a button can trigger a camera switch with the coroutine scope, state flags and flip animation
 * captured at construction.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SwitchCameraAction(
    private val uiScope: CoroutineScope,
    private val ready: MutableState<Boolean>,
    private val stopping: MutableState<Boolean>,
    private val switching: MutableState<Boolean>,
    private val motion: Boolean,
    private val flipAngle: Animatable<Float, AnimationVector1D>,
    private val front: MutableState<Boolean>,
    private val flash: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Every captured holder is passed through unchanged; motion alone is a fixed Boolean
        // rather than a state holder.
        switchCamera(
            uiScope = uiScope,
            ready = ready,
            stopping = stopping,
            switching = switching,
            motion = motion,
            flipAngle = flipAngle,
            front = front,
            flash = flash
        )
    }
}
