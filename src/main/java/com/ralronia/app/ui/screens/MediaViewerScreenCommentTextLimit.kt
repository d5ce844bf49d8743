/*
 * Writes each new value into textState, cut to its first 1000 characters.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MediaViewerScreenCommentTextLimit(
    private val textState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        textState.value = it.take(1000)
    }
}
