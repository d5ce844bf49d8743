/*
 * Click handler that passes onSend, text and replyTo to sendComment, the same call the keyboard
 * send action makes.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommentDto

internal class SendCommentClick(
    private val onSend: (String, Long) -> Unit,
    private val text: MutableState<String>,
    private val replyTo: MutableState<CommentDto?>,
) : Function0<Unit> {
    override fun invoke() {
        sendComment(onSend, text, replyTo)
    }
}
