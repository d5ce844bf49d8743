/*
 * Sets the viewer index to this message's position in the shared media list, matched by id; a miss
 * (-1 from indexOfFirst) becomes null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto

private class MediaViewerIndexLookup(
    private val sharedMediaMessages: List<MessageDto>,
    private val message: MessageDto,
    private val mediaViewerIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        sharedMediaMessages.indexOfFirst { it.id == message.id }.let { resolved ->
            mediaViewerIndex.value = if (resolved < 0) null else resolved
        }
    }
}
