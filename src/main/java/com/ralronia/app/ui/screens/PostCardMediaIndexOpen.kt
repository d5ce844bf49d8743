/*
 * With exactly one attachment and a non-null onMediaOpen, that handler runs and i is ignored.
 * Otherwise mediaOpenIndex takes i before mediaOpen turns true, so two items with i=1 open the
 * built-in viewer at index 1.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.MediaAttachmentDto

class PostCardMediaIndexOpen(private val postMedia: List<MediaAttachmentDto>, private val onMediaOpen: (() -> Unit)?, private val mediaOpenIndex: MutableIntState, private val mediaOpen: MutableState<Boolean>) : (Int) -> Unit {
    override fun invoke(i: Int) {
        if (postMedia.size == 1 && onMediaOpen != null) onMediaOpen.invoke() else { mediaOpenIndex.intValue = i; mediaOpen.value = true }
    }
}
