/*
 * Provides Compose modifiers and a placeholder composable for press feedback, a glass-like surface
 * and loading skeletons. lynxPressClick links one interaction source to both a press-driven scale
 * animation and clickable handling. lynxGlass reads AppAppearancePrefs and AnimationPrefs to
 * choose between a plain clipped background and a cached gradient fill with an optional sheen and
 * top border line. LynxSkeleton draws rows of circle-and-bar placeholders whose shared color
 * pulses. Each of these checks LynxMotion to limit or drop its effect.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.AnimationPrefs
import com.ralronia.app.data.AppAppearancePrefs

@Composable
fun Modifier.lynxPressClick(
    enabled: Boolean = true,
    onClick: () -> Unit,
): Modifier {
    // Both collectIsPressedAsState and clickable must get this same remembered source, or the
    // pressed state would never change.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val reduced = LynxMotion.reduced()
    // The button shrinks only while it is pressed, enabled and reduced motion is off. For example,
    // a 200dp wide card shrinks by 3dp overall (200 × 0.015).
    val pressScale by animateFloatAsState(
        targetValue = if (pressed && enabled && !reduced) 0.985f else 1f,
        animationSpec = LynxMotion.spec(160),
        label = "settingsPress",
    )
    // Scaling in a graphics layer changes only how the content is drawn, so layout size and
    // neighbours stay the same during the press.
    return graphicsLayer {
        scaleX = pressScale
        scaleY = pressScale
    }.clickable(
        interactionSource = interactionSource,
        indication = LocalIndication.current,
        enabled = enabled,
        onClick = onClick,
    )
}

/** Lightweight Liquid Glass approximation for Compose. */
@Composable
fun Modifier.lynxGlass(shape: Shape = RoundedCornerShape(28.dp)): Modifier {
    val glassEnabled = AppAppearancePrefs.current.glassEnabled && LynxMotion.glass
    // The intensity is cut to three quarters unless effects is "extended". For example, a
    // glassIntensity of 1 gives 0.75, so the tint alpha is 0.075 and the sheen alpha is 0.105.
    val intensity = AppAppearancePrefs.current.glassIntensity *
        if (AnimationPrefs.current.effects == "extended") 1f else 0.75f
    val glass = AppAppearancePrefs.current
    val base = MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = glass.glassOpacity)
    val tint = MaterialTheme.colorScheme.primary
    // When glass is off, the shape is still clipped and filled with the translucent base, so the
    // outline matches the glass version.
    return if (!glassEnabled) {
        this
            .clip(shape)
            .background(base)
    } else {
        this
            .clip(shape)
            .drawWithCache {
                // Stretching the end point to 1.8× height moves the tinted middle stop to (w/2,
                // 0.9h), so the tint band runs diagonally low across the surface.
                val fill = Brush.linearGradient(
                    colors = listOf(
                        base,
                        tint.copy(alpha = 0.10f * intensity).compositeOver(base),
                        base,
                    ),
                    start = Offset.Zero,
                    end = Offset(size.width, size.height * 1.8f),
                )
                val sheen = Brush.linearGradient(
                    colors = listOf(Color.White.copy(alpha = 0.14f * intensity), Color.Transparent),
                    start = Offset.Zero,
                    end = Offset(size.width * 0.75f, size.height),
                )
                // drawWithCache builds the brushes again only when the size or the captured values
                // change. onDrawBehind places the result beneath the modified content.
                onDrawBehind {
                    drawRect(fill)
                    if (glass.glassHighlights) drawRect(sheen)
                    if (glass.glassBorder) {
                        // The border is a hairline 0.5dp below the top edge, inset 20dp from each
                        // side.
                        drawLine(
                            color = Color.White.copy(alpha = 0.13f * intensity),
                            start = Offset(20.dp.toPx(), 0.5.dp.toPx()),
                            end = Offset((size.width - 20.dp.toPx()).coerceAtLeast(0f), 0.5.dp.toPx()),
                            strokeWidth = 1.dp.toPx(),
                        )
                    }
                }
            }
    }
}

@Composable
fun LynxSkeleton(
    modifier: Modifier = Modifier,
    rows: Int = 4,
) {
    val reduced = LynxMotion.reduced()
    // With reduced motion, alpha is a fixed 0.4 and no infinite transition is created.
    val alpha = if (reduced) {
        0.4f
    } else {
        val transition = rememberInfiniteTransition(label = "skeleton")
        transition.animateFloat(
            initialValue = 0.25f,
            targetValue = 0.65f,
            animationSpec = infiniteRepeatable(
                animation = tween(1_050),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "skeletonPulse",
        ).value
    }
    // The color alpha stays in a narrow band: a pulse of 0.25 gives 0.0725, 0.65 gives 0.1005 and
    // the fixed 0.4 gives 0.083.
    val color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.055f + alpha * 0.07f)
    Column(modifier = modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(22.dp)) {
        // If rows is zero or negative, nothing repeats and only the padded empty Column remains.
        repeat(rows) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                Box(Modifier.size(48.dp).background(color, CircleShape))
                // The weight gives this column the width left after the 48dp circle and the 14dp
                // gap, and the bars take 58%, 88% and 70% of that width.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    Box(Modifier.fillMaxWidth(0.58f).height(12.dp).background(color, RoundedCornerShape(50)))
                    Box(Modifier.fillMaxWidth(0.88f).height(10.dp).background(color, RoundedCornerShape(50)))
                    Box(Modifier.fillMaxWidth(0.70f).height(10.dp).background(color, RoundedCornerShape(50)))
                }
            }
        }
    }
}
