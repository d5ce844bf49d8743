/*
 * Closes the viewer when invoked by setting the shared viewer index state to null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreatePostSheetClearViewer(
    private val viewerIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        viewerIndex.value = null
    }
}
