/*
 * Adapts loadComments to the coroutine block type that launch accepts, so CommentPageRefresh can
 * pass an instance as the block.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCommentDto

import kotlinx.coroutines.CoroutineScope

private class LoadCommentsTask(
    private val api: RalroNiaApi,
    private val rawMessageId: Long,
    private val loading: MutableState<Boolean>,
    private val pageCursor: MutableLongState,
    private val comments: MutableState<List<CommunityCommentDto>>,
    private val hasMore: MutableState<Boolean>,
    private val error: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used. Each run reads the shared cursor and list as they are when
     * the task runs, not as they were when it was created.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        loadComments(api, rawMessageId, loading, pageCursor, comments, hasMore, error)
    }
}
