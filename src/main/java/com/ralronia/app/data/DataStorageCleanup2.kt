/*
 * Deletes cached files, oldest use first, that are past retention or over the size cap, sparing
 * any used within a minute.
 */
package com.ralronia.app.data

import kotlinx.coroutines.sync.withLock

suspend fun DataStorage.cleanup() {
    lock.withLock {
        val all = scan(force = true).sortedBy { it.used }
        var total = all.sumOf { it.bytes }
        // A cap of 0 or below disables the size limit; 2 means 2 × 2^30 bytes.
        val maxBytes = maxCacheGb().let { if (it <= 0) Long.MAX_VALUE else it.toLong() * (1L shl 30) }
        for (f in all) {
            val expired = retention(f.audience)
                .let { it > 0 && System.currentTimeMillis() - f.used > it * 86_400_000L }
            // Недавно использованный файл не удаляем даже при переполнении.
            val freshlyUsed = System.currentTimeMillis() - f.used <= 60_000L
            if ((expired || total > maxBytes) && !freshlyUsed) total -= remove(f)
        }
        scannedAt = 0L
    }
}
