/*
 * Begins deleting a comment by recording it as the comment being deleted and clearing the delete
 * failure flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.CommunityCommentDto

private class DeleteCommentAction(

    private val comment: CommunityCommentDto,

    private val deleting: MutableState<CommunityCommentDto?>,

    private val deleteFailed: MutableState<Boolean>,

) : () -> Unit {



    override fun invoke() {

        setDeleting(deleting, comment)

        // The flag is cleared, so a failure from an earlier delete is not carried into this one.
        setDeleteFailed(deleteFailed, false)

    }

}
