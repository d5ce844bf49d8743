package com.ralronia.app.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.net.Uri
import android.text.TextPaint
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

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

/** A JPEG in the cache, shared through the app's FileProvider. */
private fun storyCacheUri(context: Context, bitmap: Bitmap): Uri {
    val file = File(context.cacheDir, "story-${System.currentTimeMillis()}.jpg")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}

/** The composer's gradient as a 720×1280 photo, for a story that is text alone. */
fun storyBackground(context: Context): Uri {
    val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
    val paint = Paint().apply { shader = LinearGradient(0f, 0f, 720f, 1280f, 0xFF442960.toInt(), 0xFF16445A.toInt(), Shader.TileMode.CLAMP) }
    Canvas(bitmap).drawRect(0f, 0f, 720f, 1280f, paint)
    return storyCacheUri(context, bitmap)
}

/**
 * The photo with the story's text drawn into it, as a new cached JPEG; without text the photo is
 * returned as it is. Text over a video needs a video encoder, which the app has not got: that
 * export fails and the composer says so.
 */
suspend fun exportStoryText(context: Context, media: Uri, isVideo: Boolean, style: StoryTextStyle, onProgress: (Int) -> Unit): Uri {
    if (style.text.isBlank()) return media
    check(!isVideo) { "Text over a video can't be exported" }
    return withContext(Dispatchers.IO) {
        onProgress(0)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(media)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // Large photos are decoded at a power-of-two fraction, at most 2160 px on their long side.
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 2160) sample *= 2
        val decoded = context.contentResolver.openInputStream(media)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: error("Can't read the story's photo")
        // A camera's portrait photo is stored sideways with an EXIF rotation: it is turned upright first.
        val degrees = context.contentResolver.openInputStream(media)?.use { ExifInterface(it).rotationDegrees } ?: 0
        val upright = if (degrees == 0) decoded else Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        onProgress(50)
        val photo = upright.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(photo).drawBitmap(storyTextBitmap(photo.width, photo.height, style), 0f, 0f, null)
        storyCacheUri(context, photo).also { onProgress(100) }
    }
}
