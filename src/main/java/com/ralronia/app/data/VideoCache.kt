/*
 * Caches uploaded videos on disk, keyed by a hash of the canonical URL: rememberUpload copies a
 * file in and trims the folder to a size cap, and localOrUrl later prefers that copy over the URL.
 */
package com.ralronia.app.data

import android.content.Context
import android.net.Uri
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object VideoCache {
    /**
     * The cap is 96 MiB, that is 100,663,296 bytes, for the whole folder.
     */
    private const val MAX_BYTES = 96L * 1024 * 1024

    // Cache file named by the SHA-256 hex of the canonical URL.
    private fun target(c: Context, url: String): File {
        val bytes = MessageDigest.getInstance("SHA-256").digest(VideoStreamCache.canonical(url).toByteArray())
        // Each of the 32 digest bytes becomes two hex digits, giving a 64-character name.
        val name = bytes.joinToString("") { "%02x".format(it) }
        return File(c.cacheDir, "lynx_video/$name.mp4")
    }

    fun localOrUrl(c: Context, url: String): String {
        val f = target(c, url)
        // An empty or missing file falls back to the remote URL.
        return if (f.isFile && f.length() > 0) Uri.fromFile(f).toString() else url
    }

    suspend fun rememberUpload(c: Context, url: String, file: File): Unit = withContext(Dispatchers.IO) {
        if (url.isBlank() || !file.isFile) return@withContext
        // Copy and delete failures are swallowed, so callers never see an exception.
        runCatching {
            val out = target(c, url)
            out.parentFile?.mkdirs()
            file.copyTo(out, true)
            val files = out.parentFile?.listFiles()?.sortedBy { it.lastModified() } ?: emptyList()
            var total = files.sumOf { it.length() }
            // Evict oldest files (never the new one) until the cache fits.
            files.forEach { f ->
                if (total <= MAX_BYTES) return@forEach
                if (f != out) {
                    val n = f.length()
                    if (f.delete()) total -= n
                }
            }
        }
    }
}
