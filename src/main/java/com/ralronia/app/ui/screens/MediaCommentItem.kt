/*
 * Draws one comment inside a lazy list: avatar, tappable author name, linkified text, handle line
 * and an actions dropdown. The screen's shared MutableState objects (highlighted id, pending
 * delete target, delete-failure flag) are held by the class and passed on to
 * MediaViewerMenuContent, so menu actions write straight back to screen state. Only the
 * open/closed state of the menu lives in this row. A long-press on the row or the menu button
 * opens it, and the dropdown's dismiss closes it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.MediaCommentDto
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.LynxDropdownMenu
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxLinkText
import com.ralronia.app.ui.components.VerifiedName

/**
 * Single comment row: avatar, author name, comment text and an actions
 * dropdown that opens on long-press or via the menu button.
 */
internal class MediaCommentItem(
    private val items: List<MediaCommentDto>,
    private val owned: Boolean,
    private val myUserId: Long?,
    private val highlighted: MutableState<Long?>,
    private val onProfile: ((String) -> Unit)?,
    private val deleteCommentFailed: MutableState<Boolean>,
    private val deleteTarget: MutableState<MediaCommentDto?>,
    private val clipboard: ClipboardManager,
) {
    /**
     * Reads items[i], so the caller must pass an index within items.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val comment = items[i]
        // The key is comment.id, so a row slot reused for a different comment starts with its menu
        // closed.
        var expanded = remember(comment.id) { mutableStateOf(false) }
        val author = comment.author
        // Delete is offered if the server sets can_delete, if owned is true, or if the viewer
        // wrote the comment. For example, myUserId 7 and author.id 7 give true even when the other
        // two are false; with myUserId null only the first two count.
        val canDelete = comment.can_delete ||
            owned ||
            (myUserId != null && author != null && author.id == myUserId)
        // Padding comes before clip, so the rounded tint sits inside the margins; clip comes
        // before background so the tint follows the 18dp corners.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(
                    if (highlighted.value == comment.id) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                    } else {
                        Color.Transparent
                    },
                )
                .combinedClickable(
                    onClick = {},
                    onLongClick = remember(expanded) { { expanded.value = true } },
                ),
            verticalAlignment = Alignment.Top,
        ) {
            // display_name "" with username "ann" shows "ann". A null display_name skips ifBlank
            // and shows the placeholder, even when a username exists.
            AvatarView(
                name = author?.display_name?.ifBlank { author.username } ?: "Пользователь",
                avatarUrl = author?.avatar_url,
                size = 38.dp,
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 9.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The name is clickable only for a non-blank username; the handler checks
                    // author again because it captures the nullable value. A missing author passes
                    // id 0L.
                    VerifiedName(
                        text = author?.display_name?.ifBlank { author.username } ?: "Пользователь",
                        verification = author?.verification.orEmpty(),
                        entity = "user",
                        id = author?.id ?: 0L,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .weight(1f)
                            .clickable(
                                enabled = !author?.username.isNullOrBlank(),
                                onClick = remember(author, onProfile) {
                                    { if (author != null) onProfile?.invoke(author.username) }
                                },
                            ),
                    )
                    // The Box ties the dropdown's position to the menu button.
                    Box {
                        LynxIconButton(
                            onClick = remember(expanded) { { expanded.value = true } },
                            modifier = Modifier.size(36.dp),
                        ) { Icon(Icons.Rounded.MoreHoriz, null, modifier = Modifier.size(17.dp)) }
                        LynxDropdownMenu(
                            expanded = expanded.value,
                            onDismiss = remember(expanded) { { expanded.value = false } },
                        ) {
                            // expanded is passed as menuOpen so menu items can close the menu; a
                            // null onProfile becomes a no-op.
                            MediaViewerMenuContent(
                                author = author,
                                canDelete = canDelete,
                                menuOpen = expanded,
                                deleteCommentFailed = deleteCommentFailed,
                                deleteTarget = deleteTarget,
                                comment = comment,
                                onProfile = onProfile ?: {},
                                clipboard = clipboard,
                            ).invoke(this)
                        }
                    }
                }
                // onProfile is passed through unchanged here, null included.
                LynxLinkText(
                    text = comment.text,
                    onOpenProfile = onProfile,
                    modifier = Modifier.padding(top = 2.dp),
                )
                // The handle line appears whenever username is non-null, so a blank username still
                // prints a lone "@".
                author?.username?.let {
                    Text("@$it", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
