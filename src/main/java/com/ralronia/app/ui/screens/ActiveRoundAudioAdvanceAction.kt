package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.isStored

private class ActiveRoundAudioAdvanceAction(
    private val message: MessageDto,
    private val messages: List<MessageDto>,
    private val index: Int,
    private val activeRoundAudioId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        // Only when this message is the active one: move on to the next stored, non-blank video after it (or none).
        if (activeRoundAudioId.value == message.id) {
            // Bound to one message; index must be its position in messages, because the search for
            // the next video starts at index + 1.
            activeRoundAudioId.value = messages.drop(index + 1).firstOrNull { it.kind == "video" && it.isStored && it.media_url.isNotBlank() }?.id
        }
    }
}
