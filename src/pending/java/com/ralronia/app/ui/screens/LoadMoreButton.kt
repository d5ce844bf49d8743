/*
 * Renders a full-width "load more" button in a lazy list item that calls loadComments in the given
 * coroutine scope. It passes along the shared loading, cursor, comment-list, has-more and error
 * states so that function can read and update them.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Modifier
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCommentDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.LoadMoreButton(
    loading: androidx.compose.runtime.MutableState<Boolean>,
    scope: CoroutineScope,
    api: RalroNiaApi,
    rawMessageId: Long,
    pageCursor: MutableLongState,
    comments: androidx.compose.runtime.MutableState<List<CommunityCommentDto>>,
    hasMore: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
) {
    // The button is enabled only while loading.value is false.
    androidx.compose.material3.TextButton(
        onClick = {
            scope.launch {
                // Each tap launches its own coroutine with reset = false. The disabled state stops
                // overlapping taps only if loadComments sets loading while it runs.
                loadComments(api = api, rawMessageId = rawMessageId, loading = loading, pageCursor = pageCursor, comments = comments, hasMore = hasMore, error = error, reset = false)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !loading.value,
    ) { androidx.compose.material3.Text("Показать ещё") }
}
