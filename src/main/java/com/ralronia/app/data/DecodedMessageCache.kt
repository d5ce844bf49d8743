/*
 * Caches decoded messages by uuid and decodes again whenever the raw bytes stored for that uuid
 * differ from the ones passed in.
 */
package com.ralronia.app.data

class DecodedMessageCache(private val capacity: Int = 512) {
    private data class DecodedRow(val bytes: ByteArray, val message: MessageDto)

    /**
     * Access order together with removeEldestEntry drops the least recently read entry once the
     * size exceeds capacity.
     */
    private val rows = object : LinkedHashMap<String, DecodedRow>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, DecodedRow>?): Boolean =
            size > capacity
    }

    @Synchronized
    fun read(uuid: String, bytes: ByteArray, decode: () -> MessageDto): MessageDto {
        val cached = rows[uuid]
        if (cached != null && cached.bytes.contentEquals(bytes)) return cached.message
        return decode().also {
            // The bytes are copied so that later changes to the caller's array cannot affect the
            // next comparison.
            rows[uuid] = DecodedRow(bytes.copyOf(), it)
        }
    }

    @Synchronized
    fun clear() {
        rows.clear()
    }
}
