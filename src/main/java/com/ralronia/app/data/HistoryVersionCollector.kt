/*
 * Maps each upstream signal to the chat's current store.historyVersion. A null or non-Number value
 * throws at the cast, and the value is otherwise ignored.
 */
package com.ralronia.app.data

import kotlinx.coroutines.flow.FlowCollector

internal class HistoryVersionCollector(private val collector: FlowCollector<Long>, private val owner: SecureMessages, private val chatId: Long) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        (value as Number).toLong()
        collector.emit(owner.store.historyVersion(chatId))
    }
}
