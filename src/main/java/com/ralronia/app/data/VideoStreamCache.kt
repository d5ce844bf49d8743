/*
 * Keeps one lazily built, disk-backed media cache for streamed playback, capped at 160 MiB with
 * least-recently-used eviction and shared by every method. factory lets the player read through it
 * and fetch misses over OkHttp, keyed by a signature-free URL; the other methods list, remove,
 * clear or measure what it holds.
 */
package com.ralronia.app.data

import android.content.Context
import android.net.Uri
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import java.io.File

/**
 * Persistent player-level LRU cache for streamed media.
 */
object VideoStreamCache {
    /**
     * Reused for the app's lifetime, since two SimpleCache objects may not open the same folder.
     */
    @Volatile private var instance: SimpleCache? = null

    /**
     * Synchronized so two first callers cannot each build a cache; the application context avoids
     * holding an Activity.
     */
    @Synchronized
    private fun cache(context: Context): SimpleCache = instance ?: SimpleCache(
        File(context.applicationContext.filesDir, "lynx_stream_cache"),
        LeastRecentlyUsedCacheEvictor(160L * 1024L * 1024L),
        StandaloneDatabaseProvider(context.applicationContext),
    ).also { instance = it }

    /**
     * An explicit spec key wins over the URL, and FLAG_IGNORE_CACHE_ON_ERROR makes a cache failure
     * fall back to upstream reads instead of failing playback.
     */
    fun factory(context: Context): CacheDataSource.Factory =
        CacheDataSource.Factory()
            .setCache(cache(context))
            .setCacheKeyFactory { spec -> spec.key ?: canonical(spec.uri.toString()) }
            .setUpstreamDataSourceFactory(
                DefaultDataSource.Factory(
                    context.applicationContext,
                    OkHttpDataSource.Factory(NetworkClients.download),
                ),
            )
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

    /** Drops query and fragment from S3-signed URLs so the cache key stays stable across signatures. */
    fun canonical(url: String): String {
        val uri = Uri.parse(url)
        if (uri.queryParameterNames.none { it.startsWith("X-Amz-", ignoreCase = true) }) return url
        return uri.buildUpon()
            .clearQuery()
            .fragment(null)
            .build()
            .toString()
    }

    fun storageItems(context: Context): List<CacheItem> {
        val warm = cache(context)
        return warm.keys.flatMap { key ->
            val descriptor = DataStorage.descriptor(key)
            // One item per cached span, so a key stored in three spans yields three items with the
            // same id; OTHER kinds are listed as video.
            warm.getCachedSpans(key).map { span ->
                CacheItem(
                    id = key,
                    kind = if (descriptor.kind == MediaKind.OTHER) MediaKind.VIDEO else descriptor.kind,
                    audience = descriptor.audience,
                    bytes = span.length,
                    used = span.lastTouchTimestamp,
                    stream = true,
                )
            }
        }
    }

    fun remove(context: Context, key: String): Long {
        val warm = cache(context)
        // Bytes are measured before and after removal, so only what actually left the cache is
        // reported, never below zero.
        var freed = warm.getCachedSpans(key).sumOf { it.length }
        warm.removeResource(key)
        freed -= warm.getCachedSpans(key).sumOf { it.length }
        return freed.coerceAtLeast(0L)
    }

    fun clear(context: Context) {
        // Keys are copied before removal, and one failing key does not stop the rest.
        val warm = cache(context)
        (warm.keys.toList()).forEach { runCatching { warm.removeResource(it) } }
    }

    fun bytes(context: Context): Long = cache(context).cacheSpace
}
