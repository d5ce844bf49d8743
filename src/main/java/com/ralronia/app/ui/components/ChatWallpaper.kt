/*
 * Draws a full-screen chat background picked by a style key: a gradient brush fills a Box, then a
 * Canvas on top paints a faint procedural pattern for the same key. Both steps match the key
 * against the same set of strings. Any unknown key gets the default gradient and the default dot
 * grid. Pattern spacing is given in dp and converted to pixels, so it scales with screen density.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.dp

/**
 * The caller's modifier comes first and fillMaxSize is chained onto it, so the wallpaper fills
 * whatever bounds the caller allows.
 */
@Composable
fun ChatWallpaper(style: String, modifier: Modifier = Modifier) {
    // The brush only sets the base colours. "amoled_dots" lists the same black twice, so its
    // gradient is a flat black fill.
    val brush = when (style) {
        "sunset" -> Brush.verticalGradient(listOf(Color(0xFF371B2A), Color(0xFF6A3440), Color(0xFFCC6D4C), Color(0xFF241314)))
        "aurora" -> Brush.linearGradient(listOf(Color(0xFF07151A), Color(0xFF13203B), Color(0xFF23183B), Color(0xFF09171B)))
        "midnight" -> Brush.verticalGradient(listOf(Color(0xFF02050A), Color(0xFF0B1020), Color(0xFF090A12)))
        "sand" -> Brush.linearGradient(listOf(Color(0xFF201711), Color(0xFF2A1F18), Color(0xFF171516)))
        "soft" -> Brush.linearGradient(listOf(Color(0xFF15102A), Color(0xFF0C1A28), Color(0xFF10111E)))
        "violet_mesh" -> Brush.linearGradient(listOf(Color(0xFF0F091B), Color(0xFF1D1031), Color(0xFF090C18)))
        "sakura" -> Brush.verticalGradient(listOf(Color(0xFF1C101C), Color(0xFF2D192B), Color(0xFF16101A)))
        "amoled_dots" -> Brush.linearGradient(listOf(Color(0xFF000000), Color(0xFF000000)))
        "plain" -> Brush.linearGradient(listOf(Color(0xFF0B0D10), Color(0xFF101318)))
        "night_sky" -> Brush.verticalGradient(listOf(Color(0xFF030713), Color(0xFF09162A), Color(0xFF101D34)))
        "blueprint" -> Brush.verticalGradient(listOf(Color(0xFF061625), Color(0xFF0A2235), Color(0xFF071723)))
        else -> Brush.linearGradient(listOf(Color(0xFF09101A), Color(0xFF11152A), Color(0xFF0B171A)))
    }
    Box(modifier.fillMaxSize().background(brush)) {
        // The Canvas is layered over the gradient. Every pattern draws at low alpha, from 0.018 to
        // 0.12, so it only tints the background.
        Canvas(Modifier.fillMaxSize()) {
            when (style) {
                "plain" -> Unit
                "amoled_dots" -> {
                    val step = 38.dp.toPx(); val r = 0.9.dp.toPx()
                    // This is a staggered dot grid: odd rows shift by half a step, so rows start
                    // at 19dp and 38dp in turn. The loops stop once y or x reaches the canvas
                    // size, so a zero-sized canvas draws nothing.
                    var y = step / 2; var row = 0; while (y < size.height) { var x = step / 2 + if (row % 2 == 0) 0f else step / 2; while (x < size.width) { drawCircle(Color.White.copy(alpha = 0.035f), r, Offset(x, y)); x += step }; y += step; row++ }
                }
                "night_sky" -> {
                    var y = 18.dp.toPx(); var row = 0; val step = 46.dp.toPx()
                    // Alpha cycles with the row index: rows 0, 1 and 2 get 0.04, 0.052 and 0.064,
                    // then the cycle repeats. Even rows draw larger 1.2dp stars; odd rows draw
                    // 0.8dp stars shifted 19dp right.
                    while (y < size.height) { var x = 20.dp.toPx() + if (row % 2 == 0) 0f else 19.dp.toPx(); while (x < size.width) { val a = 0.04f + (row % 3) * 0.012f; drawCircle(Color.White.copy(alpha = a), if (row % 2 == 0) 1.2.dp.toPx() else 0.8.dp.toPx(), Offset(x, y)); x += step }; y += step; row++ }
                    // A large faint circle at 82% of the width and 18% of the height sits over the
                    // star rows.
                    drawCircle(Color(0xFFDDEAFF).copy(alpha = 0.05f), 34.dp.toPx(), Offset(size.width * 0.82f, size.height * 0.18f))
                }
                "blueprint" -> {
                    // Lines every 34dp from the top-left corner form a grid. The stroke width is 1
                    // pixel, not 1dp, so lines stay hairline on any density.
                    val step = 34.dp.toPx(); var x = 0f; while (x < size.width) { drawLine(Color(0xFF75BFFF).copy(alpha = 0.045f), Offset(x, 0f), Offset(x, size.height), 1f); x += step }
                    var y = 0f; while (y < size.height) { drawLine(Color(0xFF75BFFF).copy(alpha = 0.045f), Offset(0f, y), Offset(size.width, y), 1f); y += step }
                }
                "sunset" -> {
                    val horizon = size.height * 0.72f
                    // The ridge has seven points over six equal segments, each raised 32dp +
                    // 22dp·sin(i·1.35) above a horizon at 72% of the height. For example, i=1
                    // gives about 32 + 21.5 = 53.5dp. Closing along the bottom edge fills
                    // everything below the ridge.
                    val path = Path().apply { moveTo(0f, horizon); val parts = 6; val w = size.width / parts; repeat(parts + 1) {i -> val x = i * w; val h = 32.dp.toPx() + 22.dp.toPx() * kotlin.math.sin(i * 1.35f); lineTo(x, horizon - h) }; lineTo(size.width, size.height); lineTo(0f, size.height); close() }
                    drawPath(path, Color(0xFF120D12).copy(alpha = 0.25f))
                    drawCircle(Color(0xFFFFD39D).copy(alpha = 0.12f), 40.dp.toPx(), Offset(size.width * 0.74f, size.height * 0.23f))
                }
                "sakura" -> {
                    // Procedural cherry blossoms: five petals around a small centre, no bitmap asset.
                    val dx = 58.dp.toPx(); val dy = 52.dp.toPx()
                    var y = 24.dp.toPx(); var row = 0
                    while (y < size.height) {
                        // Odd rows shift 27dp, close to half of the 58dp column spacing, so the
                        // blossoms stagger.
                        val offset = if (row % 2 == 0) 0f else 27.dp.toPx()
                        var x = 24.dp.toPx() + offset
                        while (x < size.width) {
                            val p = 3.1.dp.toPx()
                            for (i in 0 until 5) {
                                // Petal angles start at -90°, straight up, and step by 72°, so the
                                // five petals sit evenly around each flower.
                                val a = Math.toRadians((i * 72 - 90).toDouble())
                                // Petal centres sit 1.45 radii from the flower centre, which
                                // leaves room for the small centre dot while neighbouring petals
                                // still overlap.
                                val cx = x + kotlin.math.cos(a).toFloat() * p * 1.45f
                                val cy = y + kotlin.math.sin(a).toFloat() * p * 1.45f
                                drawCircle(Color(0xFFFFB2D2).copy(alpha = 0.07f), p, Offset(cx, cy))
                            }
                            drawCircle(Color(0xFFFFE1EC).copy(alpha = 0.08f), 1.15.dp.toPx(), Offset(x, y))
                            x += dx
                        }
                        y += dy; row++
                    }
                }
                "violet_mesh" -> {
                    val step = 48.dp.toPx(); var y = 0f; var row = 0
                    // Both loops run one step past the width and height, and odd rows start half a
                    // step left of zero. The 8dp circles therefore cross every edge and leave no
                    // bare margin.
                    while (y < size.height + step) { val offset = if (row % 2 == 0) 0f else -step / 2; var x = offset; while (x < size.width + step) { drawCircle(Color(0xFFB894FF).copy(alpha = 0.04f), 8.dp.toPx(), Offset(x, y)); x += step }; y += step; row++ }
                }
                "aurora" -> {
                    val step = 54.dp.toPx(); val r = 1.3.dp.toPx(); var y = step / 2; var row = 0
                    // Every third row (0, 3, 6…) also gets a 5dp teal glow, offset 9dp right and
                    // 11dp up from each dot.
                    while (y < size.height) { var x = step / 2 + if (row % 2 == 0) 0f else step / 2; while (x < size.width) { drawCircle(Color.White.copy(alpha = 0.035f), r, Offset(x, y)); if (row % 3 == 0) drawCircle(Color(0xFF72E7D1).copy(alpha = 0.035f), 5.dp.toPx(), Offset(x + 9.dp.toPx(), y - 11.dp.toPx())); x += step }; y += step; row++ }
                }
                else -> {
                    val step = 42.dp.toPx()
                    val r = 1.3.dp.toPx()
                    var y = step / 2
                    var row = 0
                    while (y < size.height) {
                        var x = step / 2 + if (row % 2 == 0) 0f else step / 2
                        while (x < size.width) {
                            // This branch covers midnight, sand, soft and any unknown key. All of
                            // them share the 42dp staggered grid, and only dot alpha differs:
                            // midnight uses 0.018, while an unknown key uses 0.032.
                            val alpha = if (style == "midnight") 0.018f else if (style == "sand") 0.026f else if (style == "soft") 0.028f else 0.032f
                            drawCircle(Color.White.copy(alpha = alpha), r, Offset(x, y))
                            x += step
                        }
                        y += step
                        row++
                    }
                }
            }
        }
    }
}
