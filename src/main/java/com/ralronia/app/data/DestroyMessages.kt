/*
 * Wipes an account's secure message data: with no live instance it destroys the store directly,
 * otherwise it stops that instance first.
 */
package com.ralronia.app.data

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.sync.withLock

internal suspend fun destroyMessages(account: Long, session: SessionStore) {
    val messages = SecureMessages.take(account)
    if (messages == null) {
        SecureStore(session.appContext, account.toString()).destroyAccount()
        return
    }
    // Waits for its coroutines to finish before the store is destroyed under the lock.
    messages.scope.coroutineContext[Job]?.cancelAndJoin()
    messages.incoming.close()
    messages.mutex.withLock {
        messages.historySnapshots.clear()
        messages.store.destroyAccount()
    }
}
