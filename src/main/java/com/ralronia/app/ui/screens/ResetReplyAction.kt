/*
 * Clears the reply target and stores a fresh random UUID in clientId, which SubmitCommentAction
 * later sends as the comment's request id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.CommunityCommentDto

import java.util.UUID

internal class ResetReplyAction(private val replyTo: MutableState<CommunityCommentDto?>, private val clientId: MutableState<String>) : () -> Unit {
    operator override fun invoke() {
        replyTo.value = null
        clientId.value = UUID.randomUUID().toString()
    }
}
