/*
 * Callable that writes the given index into the shared viewer index state, with no range check.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreatePostViewerIndexSetter(
    private val viewerIndex: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewerIndex.value = index
    }
}
