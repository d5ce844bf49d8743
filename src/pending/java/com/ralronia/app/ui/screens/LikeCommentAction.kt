/*
 * Like handler for one comment that hands the work to operation. It passes the scope, the busy-id
 * set, the comment list, the error state and a LikeCommentRequest.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCommentDto

import kotlinx.coroutines.CoroutineScope

private class LikeCommentAction(

    private val comment: CommunityCommentDto,

    private val api: RalroNiaApi,

    private val scope: CoroutineScope,

    private val busyIds: MutableState<Set<Long>>,

    private val comments: MutableState<List<CommunityCommentDto>>,

    private val error: MutableState<String>,

) : () -> Unit {



    override fun invoke() {

        // Building the request does not call the API, because the like call runs only when the
        // request itself is invoked.
        operation(

            scope,

            busyIds,

            comments,

            error,

            comment,

            request = LikeCommentRequest(api, comment),

        )

    }

}
