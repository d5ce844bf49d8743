/*
 * Drops the attachment at one index by storing a filtered copy of the media list.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaAttachmentDto

private class RemoveMediaAction(
    private val media: MutableState<List<MediaAttachmentDto>>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        // Index 1 of [a,b,c] yields [a,c]; an out-of-range index removes nothing.
        media.value = media.value.filterIndexed { i, _ -> i != index }
    }
}
