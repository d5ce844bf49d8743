/*
 * Draws a 22dp rounded-corner checkbox centred in the canvas, with a check mark on top. When
 * checked, the box is filled with the primary colour; when unchecked, it is outlined in the
 * outline colour. The mark is drawn in onPrimary. Whenever `checked` changes, the box colour and
 * the mark's alpha animate toward their new targets with the same motion spec, so they change in
 * step. Taps toggle the box only when a callback is supplied; otherwise it only displays state.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

@Composable
fun LynxRoundedCheckbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val boxColor by animateColorAsState(
        targetValue = if (checked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
        animationSpec = LynxMotion.spec(140, MotionArea.Menus),
        label = "checkboxColor"
    )
    val checkFraction by animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = LynxMotion.spec(140, MotionArea.Menus),
        label = "checkboxCheck"
    )
    val checkColor = MaterialTheme.colorScheme.onPrimary
    // `toggleable` calls `onCheckedChange` with the opposite of `checked` and adds checkbox
    // semantics. With a null callback, the box gets no click handling and no role.
    val clickable = if (onCheckedChange != null) {
        Modifier.toggleable(
            value = checked,
            role = Role.Checkbox,
            onValueChange = onCheckedChange
        )
    } else {
        Modifier
    }
    Canvas(modifier = modifier.size(48.dp).then(clickable)) {
        val box = 22.dp.toPx()
        // Centres the box in the canvas. At the default 48dp size, both offsets are (48 - 22) / 2
        // = 13dp.
        val origin = Offset((size.width - box) / 2f, (size.height - box) / 2f)
        val radius = CornerRadius(6.dp.toPx())
        // The fill-or-outline choice switches at once, while `boxColor` is still fading. So a
        // newly unchecked box starts as a primary-coloured outline that then fades to the outline
        // colour.
        if (checked) {
            drawRoundRect(color = boxColor, topLeft = origin, size = Size(box, box), cornerRadius = radius)
        } else {
            drawRoundRect(
                color = boxColor,
                topLeft = origin,
                size = Size(box, box),
                cornerRadius = radius,
                style = Stroke(width = 2.dp.toPx())
            )
        }
        // The points are fractions of `box`, so the mark scales with it. On a 22dp box, the first
        // point sits about 5.1dp right and 11.2dp down from `origin`.
        val mark = Path().apply {
            moveTo(origin.x + box * 0.23f, origin.y + box * 0.51f)
            lineTo(origin.x + box * 0.44f, origin.y + box * 0.72f)
            lineTo(origin.x + box * 0.78f, origin.y + box * 0.30f)
        }
        // `checkFraction` acts only as alpha, so the mark fades in and out rather than being
        // traced. At exactly 0, when unchecked at rest, nothing is drawn.
        if (checkFraction > 0f) {
            drawPath(
                mark,
                color = checkColor,
                alpha = checkFraction,
                style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
            )
        }
    }
}
