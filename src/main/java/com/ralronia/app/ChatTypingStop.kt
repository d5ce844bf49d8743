/*
 * Waits three seconds, then sends a typing-stopped signal for the chat.
 */
package com.ralronia.app

import com.ralronia.app.realtime.RealtimeManager
import kotlinx.coroutines.delay

suspend fun chatTypingStop(chatId: Long) {
    delay(3000)
    RealtimeManager.sendTyping(chatId, false)
}
