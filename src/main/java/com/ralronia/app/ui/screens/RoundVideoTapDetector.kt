/*
 * Turns taps on a round video into controls: taps inside the central circle toggle playback, and
 * taps on the outer ring seek to a position proportional to the tap's angle.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.sqrt

import com.ralronia.app.ui.components.LynxVideoController

private suspend fun PointerInputScope.detectRoundVideoTaps(
    controller: LynxVideoController,
    total: Int,
    requestedPlaying: MutableState<Boolean>,
    position: MutableIntState,
) {
    detectTapGestures(
        onTap = {
            val cx = it.x - (size.width / 2f)
            val cy = it.y - (size.height / 2f)
            val distance = sqrt(x = cx * cx + cy * cy)
            if (distance < size.width * 0.34f) {
                // Flips against the controller's current playing value and keeps the request in
                // shared state for the caller.
                requestedPlaying.value = !controller.playing
                controller.play(requestedPlaying.value)
            } else {
                // Tap angle as a playback fraction, starting at the top of the circle
                val angle = (atan2(y = cy, x = cx) + PI * 2.5) % (PI * 2) / (PI * 2)
                // Angles run clockwise on screen: a tap right of centre gives 0.25 and one below
                // gives 0.5, so with total 1000 a right-side tap seeks to 250.
                position.intValue = (total * angle).toInt()
                controller.seekTo(position.intValue)
            }
        },
    )
}
