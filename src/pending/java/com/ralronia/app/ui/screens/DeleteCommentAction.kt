/*
 * When invoked, hands one comment, the delete-target state and the failure flag to requestDelete.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommentDto

internal class DeleteCommentAction(
    private val root: CommentDto,
    private val deleteTarget: MutableState<CommentDto?>,
    private val deleteFailed: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // This call is the handler's only step; it adds no logic of its own.
        requestDelete(deleteTarget, deleteFailed, root)
    }
}
