/*
 * Callback that saves an edited comment: it closes the editor, then passes the scope, busy ids,
 * comment list, error state and comment to runCommentOperation with an edit request.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCommentDto
import com.ralronia.app.data.MessageEditRequest

private class SaveEditAction(private val comment: CommunityCommentDto, private val editing: MutableState<CommunityCommentDto?>, private val api: RalroNiaApi, private val edited: MutableState<String>, private val scope: kotlinx.coroutines.CoroutineScope, private val busyIds: MutableState<Set<Long>>, private val comments: MutableState<List<CommunityCommentDto>>, private val error: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // Editing is cleared before the operation is handed off, so the editor closes whatever the
        // request's outcome.
        editing.value = null
        runCommentOperation(scope, busyIds, comments, error, comment) {
            api.editCommunityComment(
                comment.id,
                MessageEditRequest(edited.value.trim())
            )
        }
    }
}
