package com.ralronia.app.data

/**
 * Keeps the current chat's newer or pending last message when a fresh list
 * snapshot would otherwise replace it with an older preview.
 */
internal fun mergeLatestChatSnapshot(
    fresh: ChatDto,
    current: ChatDto?,
    lateSnapshot: Boolean = false,
): ChatDto {
    val latest = current?.last_message ?: return fresh
    val freshLast = fresh.last_message
    // A pending preview is kept against a late snapshot or one without its own tail.
    val keepPending = isPending(latest) && (lateSnapshot || freshLast == null)
    if (!keepPending) {
        if (freshLast == null) {
            if (!lateSnapshot) return fresh
        } else {
            // created_at strings are compared as text, and null counts as empty, so any timestamp
            // is newer than a missing one.
            val newerOrSameOnLate = latest.created_at.orEmpty() > freshLast.created_at.orEmpty() ||
                (lateSnapshot && latest.id == freshLast.id)
            if (!newerOrSameOnLate) return fresh
        }
    }
    // A deleted tail is never carried over, even when it is newer or pending.
    if (latest.kind == "deleted") return fresh
    // The larger unread count wins, so a stale snapshot cannot lower it.
    return fresh.copy(
        last_message = latest,
        unread_count = maxOf(fresh.unread_count, current.unread_count),
    )
}
