/*
 * Starts sending the current draft on a background coroutine when the user submits it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCommentDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubmitCommentAction(private val scope: CoroutineScope, private val submitting: MutableState<Boolean>, private val text: MutableState<String>, private val replyTo: MutableState<CommunityCommentDto?>, private val clientId: MutableState<String>, private val api: RalroNiaApi, private val rawMessageId: Long, private val comments: MutableState<List<CommunityCommentDto>>, private val expanded: MutableState<Set<Long>>, private val scrollTo: MutableState<Long?>, private val error: MutableState<String?>) : () -> Unit {
    operator override fun invoke() {
        // submitting is raised before the launch so the spinner appears at once.
        // SendCommentCoroutine lowers it again when the request finishes.
        setSubmitting(submitting, true)
        // The draft, reply target id and request id are read now, so edits made while the request
        // runs do not change what is sent.
        val draft = readText(text).trim()
        val target = readReplyTo(replyTo)?.id
        val requestId = readClientId(clientId)
        scope.launch { SendCommentCoroutine(api, rawMessageId, draft, target, requestId, comments, expanded, scrollTo, text, replyTo, clientId, error, submitting).send() }
    }
}
