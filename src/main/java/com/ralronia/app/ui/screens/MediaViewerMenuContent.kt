/*
 * Builds the overflow menu entries for one media comment inside a caller's ColumnScope. The caller
 * creates the object and calls invoke while composing the menu. The profile and copy entries close
 * the menu by writing false into the shared menuOpen state. Deletion passes the comment and the
 * shared menuOpen, deleteCommentFailed and deleteTarget states to DeleteCommentAction.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.MediaCommentDto
import com.ralronia.app.ui.components.LynxMenuAction
import com.ralronia.app.ui.components.LynxMenuDivider
import com.ralronia.app.ui.icons.LynxIcons

internal class MediaViewerMenuContent(
    private val author: ChatPeerDto?,
    private val canDelete: Boolean,
    private val menuOpen: MutableState<Boolean>,
    private val deleteCommentFailed: MutableState<Boolean>,
    private val deleteTarget: MutableState<MediaCommentDto?>,
    private val comment: MediaCommentDto,
    private val onProfile: (String) -> Unit,
    private val clipboard: androidx.compose.ui.platform.ClipboardManager,
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        // A null author, a null username or a blank username hides the profile entry, so this menu
        // never passes an empty name to onProfile.
        val username = author?.username?.takeIf { it.isNotBlank() }
        if (username != null) {
            LynxMenuAction("Профиль автора", LynxIcons.Outlined.AccountCircle, {
                menuOpen.value = false
                onProfile(username)
            })
        }
        // Copying is always offered, and the menu closes only after the clipboard write.
        LynxMenuAction("Скопировать текст", LynxIcons.Outlined.ContentCopy, {
            clipboard.setText(AnnotatedString(comment.text))
            menuOpen.value = false
        })
        // The delete entry, preceded by a divider and marked destructive, appears only when
        // canDelete is true.
        if (canDelete) {
            LynxMenuDivider()
            LynxMenuAction(
                "Удалить комментарий", LynxIcons.Default.DeleteOutline,
                DeleteCommentAction(comment, menuOpen, deleteCommentFailed, deleteTarget), destructive = true,
            )
        }
    }
}
