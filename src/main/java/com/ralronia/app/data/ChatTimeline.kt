package com.ralronia.app.data

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

// Identity key used to fold several copies of one message together in a timeline.
internal fun MessageDto.timelineKey(): String =
    if (kind == "call" && call_id != null) {
        // Every message of one call shares a single key.
        "call:$call_id"
    } else {
        // A blank client_id falls back to the message id, so blank ids never merge unrelated rows.
        client_id?.takeIf { it.isNotBlank() }?.let { "client:$it" } ?: "message:$id"
    }

/**
 * Merges incoming messages into the current timeline, deduplicating by [timelineKey].
 * Returns [current] itself when nothing changed. The result is re-sorted by created_at, then id,
 * only when the existing order no longer holds. Rows without a parsable created_at sort last.
 */
internal fun reconcileTimeline(
    current: List<MessageDto>,
    incoming: List<MessageDto>,
): List<MessageDto> {
    if (incoming.isEmpty()) return current
    // Dropping duplicates already in current counts as a change, so a new list is returned.
    val timeline = current.distinctBy { it.timelineKey() }.toMutableList()
    val positions = timeline
        .withIndex()
        .associate { (index, message) -> message.timelineKey() to index }
        .toMutableMap()
    var structuralChange = timeline.size != current.size
    var needsSort = false

    // Values with an offset parse as Instant; values without one are read as UTC.
    fun timestampOf(message: MessageDto): Long = message.created_at?.let { value ->
        // A missing or unparsable time sorts as latest.
        runCatching { Instant.parse(value).toEpochMilli() }
            .recoverCatching { LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli() }
            .getOrDefault(Long.MAX_VALUE)
    } ?: Long.MAX_VALUE

    incoming.forEach { candidate ->
        // Match by key first, then by id, or by call_id for call messages.
        val idx = positions[candidate.timelineKey()]
            ?: timeline.indexOfFirst {
                // Id match catches a copy whose key differs from the stored row's key.
                it.id == candidate.id ||
                    (candidate.kind == "call" && candidate.call_id != null && it.call_id == candidate.call_id)
            }.takeIf { it >= 0 }
        if (idx == null) {
            // Only the last row is checked: appending a row no earlier than it keeps the order.
            if (!needsSort) {
                val lastTime = timeline.lastOrNull()
                needsSort = lastTime != null && timestampOf(lastTime) > timestampOf(candidate)
            } else {
                needsSort = true
            }
            // Registering the new row lets later copies in the same batch merge into it.
            positions[candidate.timelineKey()] = timeline.size
            timeline.add(candidate)
        } else {
            val prev = timeline[idx]
            // A negative-id copy does not replace a stored row whose id is already in the large id range.
            if (candidate.chat_id > 0 && prev.id >= 1_000_000_000_000 && candidate.id < 0) {
                return@forEach
            }
            // Delivery and read timestamps already present on the stored row win.
            val merged = candidate.copy(
                delivered_at = prev.delivered_at ?: candidate.delivered_at,
                read_at = prev.read_at ?: candidate.read_at,
            )
            // A copy equal to the stored row changes nothing, leaving current returned as is.
            if (prev == merged) return@forEach
            if (prev.created_at != merged.created_at) {
                // A changed time forces a re-sort unless the row still fits between its neighbours.
                val time = timestampOf(merged)
                val still_in_place =
                    (idx <= 0 || timestampOf(timeline[idx - 1]) <= time) &&
                        (idx >= timeline.lastIndex || timestampOf(timeline[idx + 1]) >= time)
                needsSort = needsSort || !still_in_place
            }
            timeline[idx] = merged
        }
        structuralChange = true
    }

    if (!structuralChange) return current
    return if (!needsSort) {
        timeline
    } else {
        // Times are parsed once per row rather than on every comparison; equal times, including
        // unparsable ones, order by id.
        val timestamps = timeline.associate { it.timelineKey() to timestampOf(it) }
        timeline.sortedWith(
            compareBy<MessageDto> { timestamps[it.timelineKey()] }
                .thenBy { it.id }
        )
    }
}
