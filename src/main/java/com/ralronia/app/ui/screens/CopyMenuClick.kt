/*
 * Click handler for a comment menu that closes the menu and copies the comment's text to the
 * clipboard.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.ralronia.app.data.CommunityCommentDto

internal class CopyMenuClick(

    private val clipboard: ClipboardManager,

    private val comment: CommunityCommentDto,

    private val menu: MutableState<Boolean>,

) : () -> Unit {



    override fun invoke() {

        // The menu is closed before the copy, so it is already hidden even if setText throws.
        menu.value = false

        clipboard.setText(AnnotatedString(comment.text))

    }

}
