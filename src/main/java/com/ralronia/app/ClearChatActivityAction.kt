/*
 * Waits, then clears one user's activity in a chat and removes this action's entry from the
 * clear-job map.
 */
package com.ralronia.app

import kotlin.Pair
import kotlinx.coroutines.delay

private class ClearChatActivityAction(
    private val kind: String,
    private val model: AppViewModel,
    private val chatId: Long,
    private val uid: Long,
    private val key: Pair<Long, Long>,
) {
    suspend operator fun invoke() {
        // Typing expires after 4.5 s; every other kind expires after 6.5 s.
        delay(if (kind == "typing") 4_500L else 6_500L)
        model.updateChatActivity(chatId, uid, null)
        model.chatActivityClearJobs.remove(key)
    }
}
