package com.ralronia.app.data

import java.util.UUID

const val SECURE_MESSAGE_OFFSET = 1_000_000_000_000L

/**
 * Always negative, from -Long.MAX_VALUE to -1; a non-UUID string throws IllegalArgumentException.
 */
fun securePendingId(uuid: String): Long {
  return -(UUID.fromString(uuid).leastSignificantBits and Long.MAX_VALUE).coerceAtLeast(1L)
}
