/*
 * Resolves this message's position in the shared media list by id and hands it, or null when
 * absent, to setMediaViewerIndex instead of writing the state directly.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto

private class MediaViewerIndexLookupFallback(
    private val sharedMediaMessages: List<MessageDto>,
    private val message: MessageDto,
    private val mediaViewerIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        sharedMediaMessages.indexOfFirst { it.id == message.id }.let { resolved ->
            setMediaViewerIndex(mediaViewerIndex, if (resolved < 0) null else resolved)
        }
    }
}
