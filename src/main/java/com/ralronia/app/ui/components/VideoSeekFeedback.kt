/*
 * Draws the seek overlay for a video player: a translucent circle bulging in from the seek side,
 * three fading arrow icons and a signed step label, all placed by the forward flag. The caller's
 * visible flag drives the fade in and out. The step length is read from AppAppearancePrefs each
 * time this recomposes.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.AppAppearancePrefs
import com.ralronia.app.data.PowerSavingPrefs

@Composable
fun VideoSeekFeedback(
    visible: Boolean,
    forward: Boolean,
    modifier: Modifier = Modifier,
) {
    // When reduceAnimations is on, the duration is 0 so the overlay appears and disappears at
    // once; otherwise both fades take 180 ms.
    val animationDuration = if (PowerSavingPrefs.current.reduceAnimations) 0 else 180

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(animationDuration)),
        exit = fadeOut(animationSpec = tween(animationDuration)),
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Large circle centred beyond the edge on the seek side
            Canvas(modifier = Modifier.fillMaxSize()) {
                // The centre sits outside the box so only an arc shows; with width 400 and height
                // 200, forward puts the centre at x=448 with radius 128, so the arc reaches in to
                // x=320, while backward centres at x=-48 and reaches x=80.
                drawCircle(
                    color = Color.White.copy(alpha = 0.16f),
                    radius = size.height * 0.64f,
                    center = Offset(if (forward) size.width * 1.12f else size.width * -0.12f, size.height / 2f),
                )
            }
            // The column is pinned to the same edge as the circle and kept 32 dp in from it.
            Column(
                modifier = Modifier
                    .align(if (forward) Alignment.CenterEnd else Alignment.CenterStart)
                    .padding(horizontal = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Alpha rises 0.5, 0.7, 0.9 by index; when seeking back each icon is rotated
                    // 180 degrees, but the brightest stays rightmost.
                    repeat(3) { index ->
                        Icon(
                            imageVector = QuickIcons.play,
                            contentDescription = null,
                            modifier = Modifier
                                .size(18.dp)
                                .graphicsLayer { rotationZ = if (forward) 0f else 180f },
                            tint = Color.White.copy(alpha = 0.5f + index * 0.2f),
                        )
                    }
                }
                // The label is prefixed with a plus or minus sign by direction, followed by
                // seekSeconds.
                Text(
                    text = "${if (forward) "+" else "−"}${AppAppearancePrefs.current.seekSeconds} с",
                    modifier = Modifier.padding(top = 8.dp),
                    color = Color.White,
                )
            }
        }
    }
}
