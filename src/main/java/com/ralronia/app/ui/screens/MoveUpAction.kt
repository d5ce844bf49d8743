/*
 * Moves one attachment a step earlier in the shared media list by storing a new list.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaAttachmentDto

private class MoveUpAction(
    private val media: MutableState<List<MediaAttachmentDto>>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        val list = media.value.toMutableList()
        // Index must be at least 1; for example, index 1 of [a,b,c] gives [b,a,c].
        list.add(index - 1, list.removeAt(index))
        media.value = list
    }
}
