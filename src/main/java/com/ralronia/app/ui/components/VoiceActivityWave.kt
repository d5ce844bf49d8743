/*
 * Draws a small animated level meter of four rounded bars whose heights follow one shared sine
 * phase, each bar a quarter cycle behind the previous. The phase comes from an infinite 0-to-1
 * transition over 900 ms. When either power-saving flag is set, no transition is created and every
 * bar is drawn at a fixed 60 % height.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.PowerSavingPrefs
import kotlin.math.PI
import kotlin.math.sin

/**
 * Four bars rising and falling out of phase: the "recording a voice message" status beside
 * TypingDots. Static bars when reduced or decorative motion is off.
 */
@Composable
fun VoiceActivityWave(color: Color, modifier: Modifier = Modifier) {
    val still = PowerSavingPrefs.current.disableDecorativeMotion || PowerSavingPrefs.current.reduceAnimations
    val phase = if (still) {
        0f
    } else {
        val transition = rememberInfiniteTransition(label = "voiceWave")
        val animated by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(900), RepeatMode.Restart),
            label = "voiceWavePhase",
        )
        animated
    }
    Canvas(modifier.size(width = 18.dp, height = 12.dp)) {
        val bars = 4
        // Bars and gaps share one width, so four bars and three gaps split the width into 7 equal
        // units: 18 dp / 7 ≈ 2.57 dp each.
        val gap = size.width / (bars * 2 - 1)
        repeat(bars) { i ->
            val level = if (still) 0.6f else 0.35f + 0.65f * ((sin((phase + i / bars.toFloat()) * 2 * PI).toFloat() + 1f) / 2f)
            val h = size.height * level
            drawRoundRect(
                color = color,
                topLeft = Offset(i * gap * 2, (size.height - h) / 2),
                size = Size(gap, h),
                cornerRadius = CornerRadius(gap / 2, gap / 2),
            )
        }
    }
}
