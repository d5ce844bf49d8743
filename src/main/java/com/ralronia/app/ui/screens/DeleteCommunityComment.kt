/*
 * Suspending helper that asks the API to delete a comment by its id.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCommentDto

private suspend fun deleteCommunityComment(
    api: RalroNiaApi,
    comment: CommunityCommentDto
) = api.deleteCommunityComment(comment.id)
