/*
 * Draws a "typing…" indicator of three 5.5dp circles in `color`, spaced 3dp apart. When either
 * power-saving flag in `PowerSavingPrefs.current` is set, the dots are drawn still. Otherwise each
 * dot pulses in scale, opacity and height on one shared infinite transition. Both paths measure
 * the same size, because offset and scale move only where a dot is drawn.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.PowerSavingPrefs

/**
 * Three little animated dots — a classic "typing…" indicator, drawn in `color`.
 */
@Composable
fun TypingDots(color: Color, modifier: Modifier = Modifier) {
    // Reduced or decorative motion disabled → settle on a static row instead of bouncing.
    if (PowerSavingPrefs.current.disableDecorativeMotion || PowerSavingPrefs.current.reduceAnimations) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            repeat(3) {
                Box(
                    Modifier
                        .size(5.5.dp)
                        .background(color = color, shape = CircleShape),
                )
            }
        }
        // Without this return the animated row would also be composed under the static one.
        return
    }

    // One transition drives all nine animated values, so they run on a single clock and stay in
    // phase.
    val transition = rememberInfiniteTransition(label = "typingDots")
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The delays come out as 0, 110 and 220 ms for dots 0, 1 and 2.
        repeat(3) { i ->
            // Stagger each dot so the row ripples.
            val delay = i * 110
            // RepeatMode.Reverse makes each value swing back instead of jumping to its start. A
            // 5.5dp dot is drawn between about 3.4dp and 6.7dp wide.
            val scale by transition.animateFloat(
                initialValue = 0.62f,
                targetValue = 1.22f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 360, delayMillis = delay),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "typingScale$i",
            )
            // The lowest alpha is 0.38, so a dot never fades out completely.
            val alpha by transition.animateFloat(
                initialValue = 0.38f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 360, delayMillis = delay),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "typingAlpha$i",
            )
            // A negative y offset moves a dot up. It travels 4dp in all, and it is highest when it
            // is largest and brightest, since all three values share one spec.
            val lift by transition.animateFloat(
                initialValue = 1.5f,
                targetValue = -2.5f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 360, delayMillis = delay),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "typingLift$i",
            )
            // Background comes after scale and alpha in the chain, so the circle is drawn inside
            // both effects.
            Box(
                Modifier
                    .size(5.5.dp)
                    .offset(y = lift.dp)
                    .scale(scale)
                    .alpha(alpha)
                    .background(color = color, shape = CircleShape),
            )
        }
    }
}
