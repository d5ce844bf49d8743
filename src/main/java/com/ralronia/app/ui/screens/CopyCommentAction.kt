/*
 * Hides the comment's menu, then puts the comment's text on the clipboard as an AnnotatedString
 * with no styling, all in one click action.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.ralronia.app.data.MediaCommentDto

internal class CopyCommentAction(
    private val clipboard: ClipboardManager,
    private val comment: MediaCommentDto,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        clipboard.setText(AnnotatedString(comment.text))
    }
}
