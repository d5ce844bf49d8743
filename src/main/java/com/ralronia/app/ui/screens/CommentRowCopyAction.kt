/*
 * Closes a comment row's menu and then copies that comment's text to the clipboard as an
 * AnnotatedString; an instance acts as a click handler.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.ralronia.app.data.CommentDto

private class CommentRowCopyAction(
    private val clipboard: ClipboardManager,
    private val comment: CommentDto,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu closes first, so it is dismissed even if the clipboard write fails.
        menuOpen.value = false
        clipboard.setText(AnnotatedString(comment.text))
    }
}
