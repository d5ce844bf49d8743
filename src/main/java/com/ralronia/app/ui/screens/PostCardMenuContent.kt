/*
 * Builds the overflow menu entries of a post card, choosing them by whether the post is the
 * viewer's own and by which optional callbacks are non-null. Every entry first closes the menu by
 * setting menuOpen to false, then runs its callback or sets a caller-owned state flag (editOpen,
 * deleteConfirm) so the caller can open the matching UI. Owners get edit, status changes and
 * delete. Other viewers get bookmark, author profile, not-interested and unfollow. Anyone gets
 * copy text when the post has text.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.ralronia.app.data.PostDto
import com.ralronia.app.ui.components.LynxMenuAction
import com.ralronia.app.ui.components.LynxMenuDivider
import com.ralronia.app.ui.icons.LynxIcons

/** Items of the overflow menu shown on a post card. */
internal class PostCardMenuContent(
    private val post: PostDto,
    private val onEdit: ((String) -> Unit)?,
    private val menuOpen: MutableState<Boolean>,
    private val editOpen: MutableState<Boolean>,
    private val onStatus: ((String) -> Unit)?,
    private val onBookmark: (() -> Unit)?,
    private val username: String,
    private val onProfile: (String) -> Unit,
    private val onDelete: (() -> Unit)?,
    private val deleteConfirm: MutableState<Boolean>,
    private val onNotInterested: (() -> Unit)?,
    private val onUnfollowAuthor: (() -> Unit)?,
    private val clipboard: ClipboardManager,
) {
    /**
     * The operator lets an instance be called like a composable function. It must run inside
     * composition because it calls remember.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        if (post.owned_by_me) {
            if (onEdit != null) {
                // Keyed on both state holders, so the lambda is rebuilt only when a different
                // holder is passed in.
                val onClick = remember(menuOpen, editOpen) {
                    {
                        menuOpen.value = false
                        editOpen.value = true
                    }
                }
                LynxMenuAction("Редактировать", LynxIcons.Default.Edit, onClick)
            }
            if (onStatus != null) {
                // A status entry is offered only when the post is not already in that status. For
                // example, status "hidden" yields "В архив" and "Опубликовать", while any other
                // string yields all three entries.
                if (post.status != "archived") {
                    val onClick = remember(menuOpen, onStatus) {
                        {
                            menuOpen.value = false
                            onStatus.invoke("archived")
                        }
                    }
                    LynxMenuAction("В архив", LynxIcons.Default.Archive, onClick)
                }
                if (post.status != "hidden") {
                    val onClick = remember(menuOpen, onStatus) {
                        {
                            menuOpen.value = false
                            onStatus.invoke("hidden")
                        }
                    }
                    LynxMenuAction("Скрыть публикацию", LynxIcons.Default.VisibilityOff, onClick)
                }
                if (post.status != "published") {
                    val onClick = remember(menuOpen, onStatus) {
                        {
                            menuOpen.value = false
                            onStatus.invoke("published")
                        }
                    }
                    LynxMenuAction("Опубликовать", LynxIcons.Default.Send, onClick)
                }
            }
        } else {
            if (onBookmark != null) {
                // The label and icon both follow saved_by_me, so one entry serves as both save and
                // unsave. onBookmark takes no argument, so the caller decides which way to toggle.
                val save: String =
                    if (post.saved_by_me) "Убрать из сохранённого" else "Сохранить публикацию"
                val vector =
                    if (post.saved_by_me) LynxIcons.Filled.Bookmark else LynxIcons.Outlined.BookmarkBorder
                val onClick = remember(menuOpen, onBookmark) {
                    {
                        menuOpen.value = false
                        onBookmark.invoke()
                    }
                }
                LynxMenuAction(save, vector, onClick)
            }
            // An empty or whitespace-only username hides the entry. username is a remember key so
            // a changed username yields a lambda carrying the new value.
            if (!username.isBlank()) {
                val onClick = remember(menuOpen, onProfile, username) {
                    {
                        menuOpen.value = false
                        onProfile.invoke(username)
                    }
                }
                LynxMenuAction("Профиль автора", LynxIcons.Outlined.AccountCircle, onClick)
            }
        }
        // Shown to owners and non-owners alike. This lambda is not remembered, so a new one is
        // created on each recomposition. It copies the whole post.text.
        if (!post.text.isBlank()) {
            LynxMenuAction(
                "Скопировать текст",
                LynxIcons.Outlined.ContentCopy,
                {
                    menuOpen.value = false
                    clipboard.setText(AnnotatedString(post.text))
                },
            )
        }
        // An owned post with onDelete null matches neither branch, so it gets no divider and no
        // delete entry.
        if (post.owned_by_me && onDelete != null) {
            LynxMenuDivider()
            // Deletion itself is confirmed in a separate dialog.
            val onClick = remember(menuOpen, deleteConfirm) {
                {
                    menuOpen.value = false
                    deleteConfirm.value = true
                }
            }
            LynxMenuAction("Удалить публикацию", LynxIcons.Default.DeleteOutline, onClick, true)
        } else if (!post.owned_by_me) {
            // The divider is drawn only when at least one of the two entries below will follow it.
            if (onNotInterested != null || onUnfollowAuthor != null) {
                LynxMenuDivider()
            }
            if (onNotInterested != null) {
                val onClick = remember(menuOpen, onNotInterested) {
                    {
                        menuOpen.value = false
                        onNotInterested.invoke()
                    }
                }
                LynxMenuAction("Не интересно", LynxIcons.Default.VisibilityOff, onClick)
            }
            if (onUnfollowAuthor != null) {
                // Keyed on onUnfollowAuthor as well, so a new callback from the caller replaces
                // the captured one.
                val onClick = remember(menuOpen, onUnfollowAuthor) {
                    {
                        menuOpen.value = false
                        onUnfollowAuthor.invoke()
                    }
                }
                LynxMenuAction("Отписаться", LynxIcons.Default.Close, onClick)
            }
        }
    }
}
