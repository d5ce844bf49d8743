package com.ralronia.app.ui.components

import com.ralronia.app.data.UserEventEnvelope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Client-side cache of the latest trust category received on the user-events
 * stream, keyed by "entity:entity_id", with a flow of updates per key.
 */
internal object VerificationUpdates {
    // Access-ordered LRU map, capped at 2048 entries.
    private val latest = object : LinkedHashMap<String, String>(128, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?) = size > 2048
    }
    private val events = MutableSharedFlow<Pair<String, String>>(extraBufferCapacity = 64)

    /**
     * Reads need the lock too, because get on an access-ordered map reorders entries.
     */
    @Synchronized fun cached(key: String): String? = latest[key]

    @Synchronized fun accept(event: UserEventEnvelope) {
        val key = "${event.entity}:${event.entity_id}"
        // Events without a category leave the cache unchanged.
        val category = event.category ?: return
        latest[key] = category
        // Without replay, an emit with no collectors is lost, and one past 64 buffered is dropped;
        // cached() still holds it.
        events.tryEmit(key to category)
    }

    fun stream(key: String): Flow<String> = events.filter { it.first == key }.map { it.second }
}
