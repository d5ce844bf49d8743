/*
 * Maps each upstream signal to a fresh owner.history(chatId) list. The value must be a Number:
 * null or any other type throws, and the number itself is discarded.
 */
package com.ralronia.app.data

import kotlinx.coroutines.flow.FlowCollector

internal class HistoryMessagesCollector(private val collector: FlowCollector<List<MessageDto>>, private val owner: SecureMessages, private val chatId: Long) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        (value as Number).toLong()
        collector.emit(owner.history(chatId))
    }
}
