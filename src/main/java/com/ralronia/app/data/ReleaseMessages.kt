/*
 * Shuts down a live secure message instance, if any, stopping its coroutines and closing incoming
 * before clearing snapshots and closing, not destroying, the store.
 */
package com.ralronia.app.data

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.sync.withLock

internal suspend fun releaseMessages(account: Long) {
    val messages = SecureMessages.take(account) ?: return
    messages.scope.coroutineContext[Job]?.cancelAndJoin()
    messages.incoming.close()
    messages.mutex.withLock {
        messages.historySnapshots.clear()
        messages.store.close()
    }
}
