/*
 * Callback that receives a delete outcome: on success it clears the pending delete, otherwise it
 * sets the failure flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommunityCommentDto

private class DeleteResultHandler(private val deleting: MutableState<CommunityCommentDto?>, private val comment: CommunityCommentDto, private val replyTo: MutableState<CommunityCommentDto?>, private val deleteFailed: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            deleting.value = null
            // Drops a reply target that is the deleted comment, matched by id.
            if (replyTo.value?.id == comment.id) replyTo.value = null
        } else { deleteFailed.value = true }
    }
}
