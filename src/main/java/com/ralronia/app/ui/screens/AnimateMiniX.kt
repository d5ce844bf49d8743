/*
 * Springs the mini view's horizontal offset from its current value to a target, writing each frame
 * into the shared state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState

internal suspend fun animateMiniX(target: Float, miniX: MutableState<Float>) {
    // Zero initial velocity means the speed at which a drag was released does not carry into the
    // snap.
    animate(
        initialValue = miniX.value,
        targetValue = target,
        initialVelocity = 0f,
        animationSpec = spring(
            dampingRatio = 0.82f,
            stiffness = 500f,
        ),
        block = MiniXUpdater(miniX),
    )
}
