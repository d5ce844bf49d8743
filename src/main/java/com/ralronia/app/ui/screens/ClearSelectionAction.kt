/*
 * Clears the message selection and makes the first selected message the reply target, or null if
 * none was selected.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto

private class ClearSelectionAction(
    private val selectedMessages: List<MessageDto>,
    private val replyTarget: MutableState<MessageDto?>,
    private val selectedIds: MutableState<Set<Long>>,
) : () -> Unit {
    override fun invoke() {
        // This reads the list passed in at construction, not the current contents of selectedIds.
        setReplyTarget(replyTarget, selectedMessages.firstOrNull())
        selectedIds.value = emptySet()
    }
}
