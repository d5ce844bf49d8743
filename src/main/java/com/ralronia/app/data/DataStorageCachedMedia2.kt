/*
 * Fetches a URL into a cache file or returns the cached one, holding one Mutex per cache key so
 * calls for the same key run one at a time. A miss streams the response into a ".partial" file,
 * renamed onto the target on success, with the target path kept in busyFiles meanwhile.
 */
package com.ralronia.app.data

import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Request

suspend fun DataStorage.cachedMedia(
    url: String,
    d: MediaDescriptor,
    cacheKey: String = url,
): File {
    val mutex = downloadLocks.getOrPut(cacheKey) { Mutex() }
    mutex.withLock {
        val target = cacheFile(cacheKey, d)
        // Файл, сохранённый под ключом URL, копируется под ключ кэша.
        if (!target.isFile && cacheKey != url) {
            val legacy = cacheFile(url, d)
            if (legacy.isFile) {
                target.parentFile!!.mkdirs()
                legacy.copyTo(target, overwrite = true)
            }
        }
        if (target.isFile) {
            target.setLastModified(System.currentTimeMillis())
            return target
        }
        target.parentFile!!.mkdirs()
        val part = File(target.path + ".partial")
        busyFiles.add(target.path)
        try {
            describe(url, d)
            val resumePart = File(target.path + ".prefix")
            val etagFile = File(target.path + ".validator")
            val known = resumePart.length()
            // Resume only when both the prefix and validator files exist and the prefix holds 1
            // byte to 1 MiB (1 shl 20 = 1,048,576 bytes).
            val canResume = resumePart.isFile && etagFile.isFile
                && known in 1..(1 shl 20)

            val request = Request.Builder().url(url)
                .tag(MediaDescriptor::class.java, d)
                .apply {
                    // A 500-byte prefix asks for "bytes=500-"; If-Range lets the server answer 200
                    // with the full body if the validator no longer matches.
                    if (canResume) header("Range", "bytes=${resumePart.length()}-")
                        .header("If-Range", etagFile.readText())
                }
                .build()

            NetworkClients.download.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException(
                    "Медиа недоступно: ${response.code}",
                )
                // Append only to a 206 whose Content-Range starts at the prefix length, e.g.
                // "bytes 500-"; a 200 is written from scratch.
                val append = canResume && response.code == 206 &&
                    (response.header("Content-Range") ?: "").startsWith(
                        "bytes $known-",
                    )
                if (response.code == 206 && !append) throw IllegalStateException(
                    "Некорректный диапазон медиа",
                )
                part.outputStream().use { out ->
                    if (append) resumePart.inputStream().use { it.copyTo(out) }
                    response.body!!.byteStream().use { it.copyTo(out) }
                }
            }
            resumePart.delete()
            etagFile.delete()
            // check throws if the rename fails, and the finally block still deletes the partial
            // file and clears the busy mark.
            check(part.renameTo(target))
            scannedAt = 0L
        } finally {
            part.delete()
            busyFiles.remove(target.path)
        }
        return target
    }
}
