/*
 * Handles the keyboard's send action. It ignores its KeyboardActionScope and calls sendComment
 * exactly as the send button does, so both paths behave alike.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommentDto

internal class SendOnKeyboardAction(
    private val onSend: (String, Long) -> Unit,
    private val text: MutableState<String>,
    private val replyTo: MutableState<CommentDto?>,
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(p1: KeyboardActionScope) {
        sendComment(onSend, text, replyTo)
    }
}
