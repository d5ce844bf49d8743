/*
 * Exposes one chat's history version as a flow of Long, re-read from the store on every upstream
 * emission of each new collection.
 */
package com.ralronia.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HistoryVersionFlow(private val upstream: Flow<*>, private val owner: SecureMessages, private val chatId: Long) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(HistoryVersionCollector(collector, owner, chatId))
    }
}
