package com.ralronia.app.data

/**
 * Example: community message 42 is stored as id -1_000_000_000_042.
 */
const val COMMUNITY_MESSAGE_OFFSET = 1_000_000_000_000L

// Community messages are stored with ids shifted below -COMMUNITY_MESSAGE_OFFSET; other negative ids are local pending ones.
val MessageDto.isStored: Boolean
    get() = id > 0 || (chat_id < 0 && id < -COMMUNITY_MESSAGE_OFFSET)

val MessageDto.isPending: Boolean
    get() = id < 0 && (chat_id > 0 || id > -COMMUNITY_MESSAGE_OFFSET)

@JvmName("isPendingMessage")
fun isPending(message: MessageDto): Boolean = message.isPending
