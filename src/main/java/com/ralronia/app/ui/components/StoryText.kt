package com.ralronia.app.ui.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/** The typeface of a story font name: "Roboto" is the system default, other names are system families (serif, monospace…). */
fun storyTypeface(font: String): Typeface =
    if (font == "Roboto") Typeface.DEFAULT else Typeface.create(font.lowercase(), Typeface.NORMAL)

/**
 * The story's text drawn on a transparent frame of the given size, as the editor shows it: 88% of
 * the frame wide, its centre at style.y of the height, the size a fraction of the width, aligned
 * left (0), centre (1) or right (2).
 */
fun storyTextBitmap(widthPx: Int, heightPx: Int, style: StoryTextStyle): Bitmap {
    val bitmap = Bitmap.createBitmap(widthPx.coerceAtLeast(1), heightPx.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    if (style.text.isBlank()) return bitmap
    val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
        color = style.color
        textSize = style.size * bitmap.width
        typeface = storyTypeface(style.font)
    }
    val boxWidth = (bitmap.width * 0.88f).toInt().coerceAtLeast(1)
    val alignment = when (style.alignment) {
        0 -> Layout.Alignment.ALIGN_NORMAL
        2 -> Layout.Alignment.ALIGN_OPPOSITE
        else -> Layout.Alignment.ALIGN_CENTER
    }
    val layout = StaticLayout.Builder.obtain(style.text, 0, style.text.length, paint, boxWidth)
        .setAlignment(alignment)
        .build()
    val canvas = Canvas(bitmap)
    canvas.translate((bitmap.width - boxWidth) / 2f, bitmap.height * style.y - layout.height / 2f)
    layout.draw(canvas)
    return bitmap
}
