/*
 * Value type for one cache entry with media kind, audience, bytes and used counters, an optional
 * file and a stream flag.
 */
package com.ralronia.app.data

import java.io.File

data class CacheItem(
    val id: String,
    val kind: MediaKind,
    val audience: MediaAudience,
    val bytes: Long,
    val used: Long,
    val file: File? = null,
    val stream: Boolean = false,
)
