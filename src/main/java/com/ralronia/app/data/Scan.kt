/*
 * Lists cached files from the media cache tree, two other cache folders and VideoStreamCache. The
 * list is kept in cachedScan with scannedAt, so non-forced calls within 30 seconds reuse it
 * instead of walking the disk.
 */
package com.ralronia.app.data

import java.io.File

suspend fun DataStorage.scan(force: Boolean): List<CacheItem> {
    if (!force && System.currentTimeMillis() - scannedAt < 30_000) cachedScan?.let { return it }
    val result = mutableListOf<CacheItem>()
    val media = File(context.cacheDir, "lynx_media_cache")
    // Files ending in .partial or .validator are skipped.
    media.walkTopDown().filter { it.isFile && !it.name.endsWith(".partial") && !it.name.endsWith(".validator") }.forEach { file ->
        // Layout is <audience>/<kind>/...
        val parts = file.relativeTo(media).invariantSeparatorsPath.split('/')
        // Unparsable segments fall back. For example, a file directly under the root has one
        // segment, so parts[1] throws and the kind becomes OTHER, and its file name is not an
        // audience, so the audience becomes PRIVATE.
        result += CacheItem(file.path, runCatching { MediaKind.valueOf(parts[1]) }.getOrDefault(MediaKind.OTHER), runCatching { MediaAudience.valueOf(parts[0]) }.getOrDefault(MediaAudience.PRIVATE), file.length(), file.lastModified(), file)
    }
    listOf("lynx_video" to MediaKind.VIDEO, "coil_images" to MediaKind.OTHER).forEach { (folder, kind) ->
        File(context.cacheDir, folder).walkTopDown().filter(File::isFile).forEach { file ->
            result += CacheItem(file.path, kind, MediaAudience.PRIVATE, file.length(), file.lastModified(), file)
        }
    }
    result += VideoStreamCache.storageItems(context)
    cachedScan = result
    scannedAt = System.currentTimeMillis()
    return result
}
