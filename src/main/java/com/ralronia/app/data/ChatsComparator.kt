/*
 * Orders chats newest first, by last message time or else chat creation time.
 */
package com.ralronia.app.data

private class ChatsComparator : Comparator<ChatDto> {
    override fun compare(o1: ChatDto?, o2: ChatDto?): Int = compareValues(
        o2!!.last_message?.created_at ?: o2.created_at,
        o1!!.last_message?.created_at ?: o1.created_at
    )
}
