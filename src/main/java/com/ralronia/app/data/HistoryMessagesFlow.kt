/*
 * Wraps an upstream flow so every emission re-reads the chat's history. Each collect starts its
 * own upstream collection, because collect delegates directly to upstream.collect.
 */
package com.ralronia.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HistoryMessagesFlow(private val upstream: Flow<*>, private val owner: SecureMessages, private val chatId: Long) :
    Flow<List<MessageDto>> {
    override suspend fun collect(collector: FlowCollector<List<MessageDto>>) {
        upstream.collect(HistoryMessagesCollector(collector, owner, chatId))
    }
}
