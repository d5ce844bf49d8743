/*
 * Click handler that closes the row's menu, then runs the supplied reply callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class CommentRowReplyAction(
    private val onReply: () -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        onReply()
    }
}
