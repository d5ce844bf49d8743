/*
 * Builds a completion handler that removes a load from messageLoads only while the key still maps
 * to that same deferred.
 */
package com.ralronia.app.data

import kotlinx.coroutines.Deferred

internal fun messageLoadRemover(key: String, candidate: Deferred<MessageDto>): (Throwable?) -> Unit =
    { DataStorage.messageLoads.remove(key, candidate) }
