/*
 * Draws a 24dp circular checkbox for a message, moving between an outlined ring and a filled
 * circle with a white tick. One progress value from 0 to 1, animated from selected, sets every
 * layer's alpha, so the ring fades out as the fill and tick fade in. Taps only call onToggle; the
 * caller must pass back the new selected value.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Animated circular selection affordance used for chat bubbles.
 *
 * The control has its own 24dp hit target while the caller decides where to
 * place it on the message row.
 */
@Composable
fun MessageSelectionCheck(
    selected: Boolean,
    messageId: Long,
    modifier: Modifier = Modifier,
    onToggle: () -> Unit
) {
    // The animation retargets whenever selected changes, so a toggle partway through reverses from
    // the current value instead of jumping.
    val progress by animateFloatAsState(
        targetValue = if (selected) 1f else 0f,
        animationSpec = LynxMotion.spec(140, MotionArea.Messages),
        label = "messageCheck"
    )
    val primary = MaterialTheme.colorScheme.primary
    val muted = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)

    // onValueChange ignores the proposed value, so selection state stays with the caller.
    Canvas(
        modifier = modifier
            .size(24.dp)
            .toggleable(
                value = selected,
                role = Role.Checkbox,
                onValueChange = { onToggle() }
            )
            .semantics { contentDescription = "Круглая отметка сообщения $messageId" }
    ) {
        // The 1dp inset keeps the 1.8dp ring stroke inside the canvas: at 24dp the radius is 11dp
        // and the stroke's outer edge reaches 11.9dp.
        val radius = size.minDimension / 2f - 1.dp.toPx()
        // Ring alpha is 0.8 × (1 − progress): 0.8 unselected, 0.4 halfway, invisible when
        // selected.
        drawCircle(
            color = muted.copy(alpha = muted.alpha * (1f - progress)),
            radius = radius,
            style = Stroke(width = 1.8.dp.toPx())
        )
        if (progress > 0f) {
            drawCircle(
                color = primary.copy(alpha = progress),
                radius = radius
            )
            val stroke = 2.dp.toPx()
            // The tick's two round-capped arms share the point at 43% and 68% of the canvas, so
            // the tick scales with the size.
            drawLine(
                color = Color.White.copy(alpha = progress),
                start = Offset(size.width * 0.26f, size.height * 0.51f),
                end = Offset(size.width * 0.43f, size.height * 0.68f),
                strokeWidth = stroke,
                cap = StrokeCap.Round
            )
            drawLine(
                color = Color.White.copy(alpha = progress),
                start = Offset(size.width * 0.43f, size.height * 0.68f),
                end = Offset(size.width * 0.75f, size.height * 0.34f),
                strokeWidth = stroke,
                cap = StrokeCap.Round
            )
        }
    }
}
