/*
 * Helpers for the network layer: offering a port 80 alternative for plain HTTP URLs, turning a
 * failed Retrofit response into a message for the user, and wrapping a content URI as a multipart
 * file part. The multipart helper runs on the IO dispatcher and takes the MIME type and extension
 * from the ContentResolver. Its body streams the URI's bytes while OkHttp writes the request and
 * reports upload progress through a callback.
 */
package com.ralronia.app.data

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import retrofit2.Response

internal fun port80Fallback(url: HttpUrl): HttpUrl? {
    val isHttp = url.scheme == "http"
    if (!isHttp) return null
    return try {
        if (url.port == 80) null else url.newBuilder().port(80).build()
    } catch (_: Throwable) {
        null
    }
}


@JvmName("errorTextOf")
fun Response<*>.errorText(): String = errorText(this)

/**
 * Prefers a "detail" field from a JSON error body; a blank or missing detail, or any read or parse
 * failure, gives a generic message with the HTTP status code.
 */
fun errorText(response: Response<*>): String {
    return try {
        // Reading with string() consumes the error body, so it can be read only once per response.
        val raw = response.errorBody()?.string().orEmpty()
        val parsed = Gson().fromJson(raw, Map::class.java)
        val detail = parsed?.get("detail")?.toString()
        if (!detail.isNullOrBlank()) detail else "Ошибка ${response.code()}"
    } catch (_: Exception) {
        "Ошибка ${response.code()}"
    }
}


suspend fun Context.mediaPartFromUri(uri: Uri, fileName: String): MultipartBody.Part = mediaPartFromUri(this, uri, fileName)

suspend fun mediaPartFromUri(context: Context, uri: Uri, fileName: String, onProgress: (Float) -> Unit = {}): MultipartBody.Part = withContext(Dispatchers.IO) {
    val resolver = context.contentResolver
    // Drops parameters such as a charset and falls back to application/octet-stream when the
    // resolver reports no type.
    val type = resolver.getType(uri)?.substringBefore(';')?.trim().orEmpty().ifBlank { "application/octet-stream" }
    val suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: when {
        type.startsWith("video/") -> "mp4"
        type.startsWith("image/") -> "jpg"
        else -> "bin"
    }
    val body = object : RequestBody() {
        override fun contentType(): MediaType? = type.toMediaTypeOrNull()
        // A failed lookup or negative size gives -1, which OkHttp treats as an unknown length.
        override fun contentLength(): Long = runCatching {
            resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
        }.getOrDefault(-1L).let { if (it >= 0L) it else -1L }

        override fun writeTo(sink: BufferedSink) {
            // Each call opens a fresh stream, so a repeated write reads the URI again from the
            // start.
            val input = resolver.openInputStream(uri) ?: throw IOException("Не удалось открыть медиа")
            input.use { stream ->
                val bytes = ByteArray(DEFAULT_BUFFER_SIZE)
                val total = contentLength()
                var uploaded = 0L
                var lastPercent = -1
                while (true) {
                    val read = stream.read(bytes)
                    if (read <= 0) break
                    sink.write(bytes, 0, read)
                    uploaded += read
                    // With a total of 1000 bytes and 250 uploaded, this gives 25.
                    val percent = if (total > 0L) ((uploaded * 100L) / total).toInt().coerceIn(0, 100) else 0
                    // Report progress only in steps of at least two percent, and always on reaching 100
                    if (percent >= lastPercent + 2 || (percent == 100 && lastPercent < 100)) {
                        lastPercent = percent
                        onProgress(percent / 100f)
                    }
                }
            }
        }
    }
    // For example, a fileName of "photo" with type image/jpeg is sent as "photo.jpg" under the
    // form field "file".
    MultipartBody.Part.createFormData("file", "${fileName}.${suffix}", body)
}
