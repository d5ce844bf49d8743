/*
 * Stores this message in the shared comment-publication state, replacing whatever message it held
 * before.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto

internal class OpenCommentAction(
    private val message: MessageDto,
    private val commentPublication: MutableState<MessageDto?>,
) : () -> Unit {
    override fun invoke() {
        commentPublication.value = message
    }
}
