/*
 * Builds labels for call messages and merges call events into a chat list by time. placeCallEvents
 * keeps one event per call, sorts the events by createdAtMillis then id, and inserts each one
 * before the first non-pending regular message created later, or at the end. createdAtMillis reads
 * an ISO instant, or a date-time without offset as UTC; a missing or unparseable value gives
 * Long.MIN_VALUE.
 */
package com.ralronia.app.data

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

/**
 * Ended calls add the duration only when it is requested and positive; unknown statuses show
 * non-blank message text, otherwise direction and kind.
 */
fun callEventText(message: MessageDto, outgoing: Boolean, includeDuration: Boolean = true): String {
    val kind = if (message.call_kind == "video") "видеозвонок" else "звонок"
    val direction = if (outgoing) "Исходящий" else "Входящий"
    return when (message.call_status) {
        "missed" -> if (outgoing) "$direction $kind · нет ответа" else "Пропущенный $kind"
        "ended" -> "$direction $kind" + if (includeDuration && message.call_duration_seconds > 0) {
            " · " + formatCallDuration(message.call_duration_seconds)
        } else ""
        "cancelled" -> if (message.call_kind == "video") "Видеозвонок отменён" else "Звонок отменён"
        "rejected", "declined" -> if (message.call_kind == "video") {
            "Видеозвонок отклонён"
        } else {
            "Звонок отклонён"
        }
        else -> message.text?.takeIf(String::isNotBlank) ?: "$direction $kind"
    }
}

fun placeCallEvents(messages: List<MessageDto>): List<MessageDto> {
    if (messages.none { it.kind == "call" }) return messages
    val regular = messages.filter { it.kind != "call" }.toMutableList()
    // One event per call: a later message with the same call id replaces an earlier one.
    val callEvents = messages.filter { it.kind == "call" }.associateBy { it.call_id ?: it.id }.values
        .sortedWith(compareBy({ it.createdAtMillis() }, { it.id }))
    callEvents.forEach { event ->
        val insertAt = regular.indexOfFirst { !it.isPending && it.createdAtMillis() > event.createdAtMillis() }
        regular.add(if (insertAt < 0) regular.size else insertAt, event)
    }
    return regular
}

private fun MessageDto.createdAtMillis(): Long =
    runCatching { Instant.parse(created_at).toEpochMilli() }
        .recoverCatching {
            LocalDateTime.parse(created_at).toInstant(ZoneOffset.UTC).toEpochMilli()
        }
        .getOrDefault(Long.MIN_VALUE)
