/*
 * Renders a name followed by a drawn verification badge in Compose. VerifiedName builds an
 * entity:id key and seeds its badge state from VerificationUpdates.cached, or from the passed
 * verification when that is null. It then collects VerificationUpdates.stream for the same key to
 * replace the badge. VerificationBadge maps the resulting string to a label and colour and draws a
 * star with a check mark, or draws nothing for unrecognised strings.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun VerifiedName(
    text: String,
    verification: String,
    entity: String,
    id: Long,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    fontSize: TextUnit = TextUnit.Unspecified,
    maxLines: Int = 1,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    softWrap: Boolean = false,
    textAlign: TextAlign? = null,
) {
    // For entity "user" and id 42 the key is "user:42"; it selects both the cached value and the
    // update stream.
    val key = "$entity:$id"
    // A non-null cached value wins over the passed verification; the state is rebuilt, re-reading
    // the cache, whenever key or verification changes.
    val state = remember(key, verification) { mutableStateOf(VerificationUpdates.cached(key) ?: verification) }
    // Keyed on the key and the state, so collection restarts when entity, id or the state changes.
    // Every emitted value then replaces the shown badge.
    LaunchedEffect(key, state) { VerificationUpdates.stream(key).collect { state.value = it } }
    // Only centred text centres the row; any other alignment, including null, packs name and badge
    // at the start.
    val alignment = if (textAlign == TextAlign.Center) Arrangement.Center else Arrangement.Start
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = alignment) {
        // Weight with fill = false lets a long name shrink and ellipsize so the badge stays
        // visible, without stretching a short name to the full row width.
        Text(text = text, style = style, color = color, fontWeight = fontWeight, fontSize = fontSize, maxLines = maxLines, overflow = overflow, softWrap = softWrap, textAlign = textAlign, modifier = Modifier.weight(1f, fill = false))
        VerificationBadge(state.value)
    }
}

@Composable
fun VerificationBadge(type: String) {
    // Any unrecognised type, including an empty string, returns before the Canvas, so neither a
    // badge nor its padding appears.
    val (label, color) = when (type) {
        "verified_organization" -> "Подтверждённая организация" to Color(0xFFEDC16A)
        "verified_group" -> "Официальная группа" to Color(0xFFAB76FF)
        "verified_channel" -> "Официальный канал" to Color(0xFFAB76FF)
        "verified_person" -> "Подтверждённый пользователь" to Color(0xFF5AA4FF)
        "verified_bot" -> "Бот с подтверждённым владельцем" to Color(0xFF4BD2C7)
        "email_verified" -> "Почта подтверждена" to Color(0xFF44C77B)
        else -> return
    }
    // The label becomes the accessibility description, since the badge itself is only drawn and
    // has no text.
    Canvas(Modifier.padding(start = 5.dp).size(17.dp).semantics { contentDescription = label }) {
        // 24-point star outline alternating between outer and inner radius
        val path = Path()
        val points = 24
        for (i in 0 until points) {
            // Each step is 2π/24, which is 15 degrees, starting at -90°, so point 0 sits at the
            // top centre.
            val angle = -Math.PI / 2 + i * 2 * Math.PI / points
            // Even points use the outer radius and odd points the inner one, giving 12 tips; the
            // radii are 0.49 and 0.41 of the shorter canvas side.
            val radius = size.minDimension * if (i % 2 == 0) 0.49f else 0.41f
            val x = size.width / 2f + cos(angle).toFloat() * radius
            val y = size.height / 2f + sin(angle).toFloat() * radius
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        drawPath(path = path, color = color)
        // Three fractional points form a check mark that scales with the canvas and is stroked in
        // white over the filled star.
        val check = Path().apply {
            moveTo(size.width * 0.28f, size.height * 0.51f)
            lineTo(size.width * 0.44f, size.height * 0.67f)
            lineTo(size.width * 0.74f, size.height * 0.34f)
        }
        drawPath(check, color = Color.White, style = Stroke(width = 1.7.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}
