/*
 * Suspends until the coroutine is cancelled, then cancels the call and rethrows so cancellation
 * still propagates.
 */
package com.ralronia.app.data

import kotlinx.coroutines.awaitCancellation
import okhttp3.Call

private suspend fun cancelCallOnCancellation(call: Call) {
    try {
        awaitCancellation()
    } catch (exception: Throwable) {
        call.cancel()
        throw exception
    }
}
