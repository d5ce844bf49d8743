package com.ralronia.app.ui.components

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.ralronia.app.data.NetworkClients
import com.ralronia.app.data.VideoCache
import com.ralronia.app.data.resolveMediaUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.InputStream

/**
 * Copies a photo or video into the shared gallery (Pictures/Lynx or Movies/Lynx) and returns
 * whether it was saved. A video already in the local video cache is copied from there; anything
 * else is read from its file/content uri or downloaded.
 */
suspend fun saveMediaToGallery(context: Context, url: String, isVideo: Boolean): Boolean = withContext(Dispatchers.IO) {
    runCatching {
        val source = if (isVideo) VideoCache.localOrUrl(context, url) else url
        openMedia(context, source) { input -> writeToGallery(context, input, isVideo) }
    }.getOrDefault(false)
}

internal fun <T> openMedia(context: Context, source: String, block: (InputStream) -> T): T {
    val uri = Uri.parse(source)
    if (uri.scheme == "file" || uri.scheme == "content") {
        return context.contentResolver.openInputStream(uri)!!.use(block)
    }
    val request = Request.Builder().url(resolveMediaUrl(source) ?: source).build()
    return NetworkClients.base.newCall(request).execute().use { response ->
        check(response.isSuccessful) { "HTTP ${response.code}" }
        response.body!!.byteStream().use(block)
    }
}

private fun writeToGallery(context: Context, input: InputStream, isVideo: Boolean): Boolean {
    val name = "Lynx_${System.currentTimeMillis()}.${if (isVideo) "mp4" else "jpg"}"
    val directory = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.MIME_TYPE, if (isVideo) "video/mp4" else "image/jpeg")
    }
    val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val resolver = context.contentResolver
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        // Before Android 10 the file is written to the public folder and then registered.
        @Suppress("DEPRECATION")
        val file = File(Environment.getExternalStoragePublicDirectory(directory), "Lynx/$name")
        file.parentFile?.mkdirs()
        file.outputStream().use { input.copyTo(it) }
        @Suppress("DEPRECATION")
        values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        return resolver.insert(collection, values) != null
    }
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "$directory/Lynx")
    values.put(MediaStore.MediaColumns.IS_PENDING, 1)
    val item = resolver.insert(collection, values) ?: return false
    return runCatching {
        resolver.openOutputStream(item)!!.use { input.copyTo(it) }
        resolver.update(item, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
        true
    }.getOrElse {
        // A half-written entry is removed rather than left pending in the gallery.
        resolver.delete(item, null, null)
        false
    }
}
