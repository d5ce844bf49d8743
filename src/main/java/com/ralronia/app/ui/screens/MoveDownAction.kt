/*
 * Moves one attachment a step later in the shared media list by storing a new list.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaAttachmentDto

private class MoveDownAction(
    private val media: MutableState<List<MediaAttachmentDto>>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        val list = media.value.toMutableList()
        // Index must be before the last item; for example, index 1 of [a,b,c] gives [a,c,b].
        list.add(index + 1, list.removeAt(index))
        media.value = list
    }
}
