/*
 * Handles the result for one jump target id: a false result clears the jump target and history
 * request, then reports the id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class ChatScreenJumpResolved(
    private val id: Long,
    private val onMessageJumpResolved: (Long) -> Unit,
    private val jumpTargetIdDelegate: MutableState<Long?>,
    private val historyRequestedForDelegate: MutableState<Long?>
) : (Boolean) -> Unit {
    override fun invoke(read: Boolean) {
        if (read) return

        // If a newer jump has replaced the target, nothing is cleared or reported.
        if (jumpTargetIdDelegate.value == id) {
            jumpTargetIdDelegate.value = null
            historyRequestedForDelegate.value = null
            onMessageJumpResolved(id)
        }
    }
}
