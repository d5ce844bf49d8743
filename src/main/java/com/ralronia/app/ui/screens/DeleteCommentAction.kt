/*
 * Marks one media comment as the pending delete target, after closing its menu and clearing any
 * earlier delete failure.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.MediaCommentDto

internal class DeleteCommentAction(
    private val comment: MediaCommentDto,
    private val menuOpen: MutableState<Boolean>,
    private val deleteCommentFailed: MutableState<Boolean>,
    private val deleteTarget: MutableState<MediaCommentDto?>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        // Clears a failure left from an earlier attempt, so the new delete starts without an old
        // error.
        deleteCommentFailed.value = false
        deleteTarget.value = comment
    }
}
