package com.ralronia.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Runs transfer operations with a bounded number of concurrent workers.
 *
 * At most [parallelism] operations run at a time. Operations that name the same
 * target are serialized through one of a fixed set of striped locks. The work runs
 * in [scope] and is cancelled once the caller stops waiting for it.
 */
internal class MediaTransferGate(
    private val scope: CoroutineScope,
    parallelism: Int = DEFAULT_MAX_CONCURRENT,
) {
    /**
     * parallelism must be at least 1, or the Semaphore constructor throws.
     */
    private val slots = Semaphore(parallelism)
    private val targets = Array(TARGET_LOCKS) { Mutex() }

    suspend fun <T> run(target: String? = null, block: suspend () -> T): T {
        val operation = scope.async {
            if (target == null) {
                slots.withPermit {
                    block()
                }
            } else {
                // Masking clears the sign bit so negative hash codes still give an index in 0..31;
                // e.g. -5 becomes 2147483643, which maps to 27. Distinct targets may share a lock.
                val mutex = targets[target.hashCode().and(Int.MAX_VALUE) % targets.size]
                // The target lock is taken before the permit, so operations queued on one target
                // do not hold slots while they wait.
                mutex.withLock {
                    slots.withPermit {
                        block()
                    }
                }
            }
        }
        return try {
            operation.await()
        } finally {
            // Stops the work in scope when the caller is cancelled mid-await; after completion
            // this does nothing.
            operation.cancel()
        }
    }

    private companion object {
        const val DEFAULT_MAX_CONCURRENT = 3
        const val TARGET_LOCKS = 32
    }
}
