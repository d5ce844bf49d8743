/*
 * Chooses what the body of the comments screen shows: a loading skeleton or the comment list. The
 * class only holds the screen's state holders, the API, the coroutine scope and the precomputed
 * rows. It passes nearly all of them on to CommentsListItems, which builds the LazyColumn content.
 * The caller owns listState, so the scroll position lives outside this class.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCommentDto
import com.ralronia.app.ui.components.LynxSkeleton

import kotlinx.coroutines.CoroutineScope

/**
 * rows pairs each comment with an Int, and byParent maps a Long key to lists of comments. Both are
 * passed through unchanged, so any change to their shape must also be made in CommentsListItems.
 */
internal class CommentsListContent(private val listState: LazyListState, private val loading: MutableState<Boolean>, private val comments: MutableState<List<CommunityCommentDto>>, private val rows: List<Pair<CommunityCommentDto, Int>>, private val reduced: Boolean, private val myUserId: Long?, private val canModerate: Boolean, private val onProfile: (String) -> Unit, private val replyTo: MutableState<CommunityCommentDto?>, private val expanded: MutableState<Set<Long>>, private val byParent: Map<Long, List<CommunityCommentDto>>, private val busyIds: MutableState<Set<Long>>, private val clientId: MutableState<String>, private val api: RalroNiaApi, private val scope: CoroutineScope, private val error: MutableState<String?>, private val editing: MutableState<CommunityCommentDto?>, private val deleting: MutableState<CommunityCommentDto?>, private val deleteFailed: MutableState<Boolean>, private val hasMore: MutableState<Boolean>, private val rawMessageId: Long, private val pageCursor: MutableLongState) {
    @Composable
    operator fun BoxScope.invoke() {
        // The skeleton shows only when nothing has loaded yet. If loading is true with 0 comments,
        // the skeleton appears. If loading is true with 20 comments, for example while fetching
        // another page, the list stays visible instead of going blank.
        if (readLoading(loading) && readComments(comments).isEmpty()) { LynxSkeleton() } else {
            LazyColumn(modifier = Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(vertical = 12.dp),
                content = CommentsListItems(rows, comments, reduced, myUserId, canModerate, onProfile, replyTo, expanded, byParent, busyIds, clientId, api, scope, error, editing, deleting, deleteFailed, hasMore, loading, rawMessageId, pageCursor))
        }
    }
}
