/*
 * Wraps the like call for one comment as a suspend function that returns the Retrofit response.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCommentDto

import retrofit2.Response

private class LikeCommentRequest(
    private val api: RalroNiaApi,
    private val comment: CommunityCommentDto,
) : suspend () -> Response<CommunityCommentDto> {
    /**
     * Only the comment id is sent, and the API is called again on every invoke.
     */
    override suspend fun invoke(): Response<CommunityCommentDto> =
        api.likeCommunityComment(comment.id)
}
