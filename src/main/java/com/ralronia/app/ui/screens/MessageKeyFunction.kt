/*
 * Maps a message index to a string key, trying client_id first, then call_id, then id.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

internal class MessageKeyFunction(
    private val messages: List<MessageDto>,
) : (Int) -> Any {
    override fun invoke(i: Int): String {
        // The prefixes keep equal ids apart, so client:7 and message:7 are different keys.
        messages[i].client_id?.let { cid -> return "client:$cid" }
                val cs = messages[i].call_id
                if (cs != null) return "call:$cs"
                return "message:${messages[i].id}"
    }
}
