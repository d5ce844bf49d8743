/*
 * Shows the comment field's placeholder, whose wording changes while a reply target is set.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommentDto

@Composable
internal fun ReplyHintText(
    replyTo: MutableState<CommentDto?>,
) {
    // A null replyTo gives the plain comment hint; any set comment gives the reply hint.
    Text(
        if (replyTo.value == null) "Написать комментарий…" else "Написать ответ…"
    )
}
