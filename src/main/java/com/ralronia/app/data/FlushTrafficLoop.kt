/*
 * Flushes DataStorage traffic every fifteen seconds until the calling coroutine scope stops being
 * active.
 */
package com.ralronia.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.flushTrafficLoop() {
    while (isActive) { delay(15_000); DataStorage.flushTraffic() }
}
