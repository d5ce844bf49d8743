/*
 * Posts one comment and applies the result to the shared UI state. send calls addCommunityComment
 * with the draft, the optional parent id and the request id captured at submit time. A successful
 * response with a body merges the new comment, expands its root, scrolls to it, and clears the
 * draft, reply target and error. Any other result stores an error message.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCommentCreateRequest
import com.ralronia.app.data.CommunityCommentDto
import com.ralronia.app.data.errorText

import java.util.UUID

internal class SendCommentCoroutine(private val api: RalroNiaApi, private val rawMessageId: Long, private val draft: String, private val target: Long?, private val requestId: String, private val comments: MutableState<List<CommunityCommentDto>>, private val expanded: MutableState<Set<Long>>, private val scrollTo: MutableState<Long?>, private val text: MutableState<String>, private val replyTo: MutableState<CommunityCommentDto?>, private val clientId: MutableState<String>, private val error: MutableState<String?>, private val submitting: MutableState<Boolean>) {
    suspend fun send() {
        // A new clientId is issued only after success, so a retry after a failure reuses the same
        // request id unless the draft is edited. The finally block lowers submitting on every
        // path, exceptions included.
        try { val response = api.addCommunityComment(rawMessageId, CommunityCommentCreateRequest(draft, target, requestId)); if (response.isSuccessful && response.body() != null) { val dto = response.body()!!; updateComment(comments, dto); setExpanded(expanded, readExpanded(expanded) + rootId(comments, dto)); setScrollTo(scrollTo, dto.id); setText(text, ""); setReplyTo(replyTo, null); setClientId(clientId, UUID.randomUUID().toString()); setError(error, null) } else setError(error, errorText(response)) } catch (_: Exception) { setError(error, "Комментарий не отправлен. Попробуйте ещё раз.") } finally { setSubmitting(submitting, false) }
    }
}
