/*
 * Removes every cached file of the given kinds once per id, returns the bytes freed, and empties
 * Coil's memory cache.
 */
package com.ralronia.app.data

import coil.Coil
import kotlinx.coroutines.sync.withLock

suspend fun DataStorage.clear(kinds: Set<MediaKind>): Long = lock.withLock {
    val freed = scan(force = true)
        .filter { it.kind in kinds }
        .distinctBy { it.id }
        .sumOf { remove(it) }
    scannedAt = 0L
    Coil.imageLoader(context).memoryCache?.clear()
    freed
}
