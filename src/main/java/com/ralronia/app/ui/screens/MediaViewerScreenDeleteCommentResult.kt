/*
 * Handles the result of deleting a comment. It always clears deletingCommentState first. On
 * success it drops the delete target, and on failure it sets deleteCommentFailedState instead.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaCommentDto

internal class MediaViewerScreenDeleteCommentResult(
    private val deletingCommentState: MutableState<Boolean>,
    private val deleteTargetState: MutableState<MediaCommentDto?>,
    private val deleteCommentFailedState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        deletingCommentState.value = false
        if (ok) {
            deleteTargetState.value = null
        } else {
            // deleteTargetState stays set on failure, so the same comment is still targeted.
            deleteCommentFailedState.value = true
        }
    }
}
