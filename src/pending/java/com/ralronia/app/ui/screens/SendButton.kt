/*
 * Draws the send icon button for the comment field; a click calls sendComment with the field's
 * shared state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralronia.app.data.CommentDto
import com.ralronia.app.ui.components.LynxIconButton

@Composable
internal fun SendButton(
    onSend: (String, Long) -> Unit,
    text: MutableState<String>,
    replyTo: MutableState<CommentDto?>,
) {
    // onSend is the only remember key, so a new onSend builds a new handler. text and replyTo go
    // in as state holders, not as their current values.
    val onClick =
        remember(onSend) { SendCommentClick(onSend, text, replyTo) }
    LynxIconButton(onClick) {
        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null)
    }
}
