/*
 * Starts loading comments for one message, unless a submit or a per-comment operation is still
 * running. When neither is busy, it launches a LoadCommentsTask in the given scope. That task
 * receives the message id and the loading, cursor, list, more-pages and error state holders. The
 * handler creates no state of its own, so every call works on the same shared state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCommentDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CommentPageRefresh(

    private val scope: CoroutineScope,

    private val submitting: MutableState<Boolean>,

    private val busyIds: MutableState<Set<Long>>,

    private val api: RalroNiaApi,

    private val rawMessageId: Long,

    private val loading: MutableState<Boolean>,

    private val pageCursor: MutableLongState,

    private val comments: MutableState<List<CommunityCommentDto>>,

    private val hasMore: MutableState<Boolean>,

    private val error: MutableState<String>,

) : () -> Unit {



    override fun invoke() {

        // Skip loading while a submit or a per-comment operation is in progress.
        if (isSubmitting(submitting) || (busyIds(busyIds).isNotEmpty())) return

        // The check above does not read loading, so a call made while a load is still running
        // launches another task.
        scope.launch(

            block = LoadCommentsTask(

                api,

                rawMessageId,

                loading,

                pageCursor,

                comments,

                hasMore,

                error,

            ),

        )

    }

}
