/*
 * Copies a cached photo or video into the shared MediaStore collection when a per-entity exception
 * or the audience's gallery setting allows it. Completion is recorded in prefs under a key derived
 * from hash(stableId). That key is checked once before and again inside lock, so a caller that
 * waited on the lock sees an earlier caller's save and stops. On Q and later the entry is inserted
 * as pending and only made visible after the bytes are copied. A failed copy deletes the entry and
 * rethrows.
 */
package com.ralronia.app.data

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.net.URLConnection

suspend fun DataStorage.saveGallery(url: String, d: MediaDescriptor, stableId: String) {
    if (!d.kind.let { it == MediaKind.PHOTO || it == MediaKind.VIDEO }) return
    // Contact media follows the private audience's settings.
    val audience = if (d.audience == MediaAudience.CONTACT) MediaAudience.PRIVATE else d.audience
    val exception = exceptions(audience)[d.entity.toString()]
    // An exception of "never" always skips and "always" overrides the gallery setting. Any other
    // value defers to gallery(audience, isVideo).
    if (exception == "never" || (exception != "always" && !gallery(audience, d.kind == MediaKind.VIDEO))) return
    // Before Android Q, writing to shared storage needs this permission; without it the save is
    // skipped silently.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) return
    val key = "gallerySaved:${hash(stableId)}"
    if (prefs.contains(key)) return
    val file = if (url.startsWith("file:")) File(Uri.parse(url).path!!) else cachedMedia(url, d)
    lock.withLock {
        // Checked again because another caller may have saved this item while this one resolved
        // the file or waited for the lock.
        if (prefs.contains(key)) return
        val video = d.kind == MediaKind.VIDEO
        val collection = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // The declared mime is used only if it matches the kind. For example, a photo with
        // "application/octet-stream" is sniffed from its header and falls back to image/jpeg if
        // that fails. Videos are never sniffed and default to video/mp4.
        val mime = d.mime.takeIf { it.startsWith(if (video) "video/" else "image/") } ?: if (video) null else file.inputStream().buffered().use(URLConnection::guessContentTypeFromStream)
        val resolvedMime = mime ?: if (video) "video/mp4" else "image/jpeg"
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolvedMime) ?: if (video) "mp4" else "jpg"
        // The name depends only on stableId, so the same item always yields the same name, which
        // the query below uses to spot an earlier save.
        val displayName = "Lynx_${hash(stableId).take(24)}.$ext"
        val resolver = context.contentResolver
        // An entry with this name already exists: only remember it as saved.
        resolver.query(collection, arrayOf(MediaStore.MediaColumns._ID), "${MediaStore.MediaColumns.DISPLAY_NAME}=?", arrayOf(displayName), null)?.use {
            if (it.moveToFirst()) {
                prefs.edit().putBoolean(key, true).apply()
                return
            }
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, resolvedMime)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, if (video) "Movies/Lynx" else "Pictures/Lynx")
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        val uri = resolver.insert(collection, values) ?: return
        try {
            // A null output stream throws here, so the catch removes the empty entry.
            resolver.openOutputStream(uri)!!.use { output -> file.inputStream().use { it.copyTo(output) } }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
            prefs.edit().putBoolean(key, true).apply()
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            throw e
        }
    }
}
