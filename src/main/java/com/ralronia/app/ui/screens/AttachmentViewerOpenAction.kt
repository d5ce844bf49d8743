/*
 * Stores this message paired with the given attachment index in the shared viewer state, replacing
 * any earlier pair.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto

private class AttachmentViewerOpenAction(
    private val message: MessageDto,
    private val attachmentViewer: MutableState<Pair<MessageDto, Int>?>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        attachmentViewer.value = message to index
    }
}
