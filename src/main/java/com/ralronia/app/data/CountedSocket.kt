/*
 * Sends WebSocket text, recording its UTF-8 byte count only when the send is accepted.
 */
package com.ralronia.app.data

import okhttp3.WebSocket

fun WebSocket.sendCounted(text: String): Boolean {
    val sent = send(text)
    if (sent) DataStorage.record(MediaKind.MESSAGE, text.toByteArray(Charsets.UTF_8).size)
    return sent
}
