/*
 * When invoked, stores the given comment as the shared reply target that the input row reads
 * through replyTo.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommentDto

internal class ReplyToCommentAction(
    private val root: CommentDto,
    private val replyTo: MutableState<CommentDto?>,
) : Function0<Unit> {
    override fun invoke() {
        replyTo.value = root
    }
}
