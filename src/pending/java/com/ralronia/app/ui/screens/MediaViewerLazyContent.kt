/*
 * Fills a lazy list with a media header, then one chat bubble per comment, or an empty-state row
 * when there are no comments. Comment rows are keyed by comment id and share a null content type.
 * The MutableState objects passed in (fullScreen, highlighted, deleteTarget and
 * deleteCommentFailed) are written by the header, by rows and by their menus. The holder of those
 * states therefore sees every change.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.MediaCommentDto
import com.ralronia.app.data.MediaUploadResponse

internal class MediaViewerLazyContent(
    private val comments: List<MediaCommentDto>,
    private val isVideo: Boolean,
    private val media: MediaUploadResponse,
    private val fullScreen: MutableState<Boolean>,
    private val onLike: () -> Unit,
    private val owned: Boolean,
    private val myUserId: Long?,
    private val highlighted: MutableState<Long?>,
    private val onProfile: (String) -> Unit,
    private val deleteCommentFailed: MutableState<Boolean>,
    private val deleteTarget: MutableState<MediaCommentDto?>,
    private val clipboard: androidx.compose.ui.platform.ClipboardManager,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The header is always the first item, even with no comments; its toggle flips fullScreen
        // in place.
        scope.item {
            MediaViewerHeaderItem(isVideo, media, fullScreen.value, onToggleFullScreen = { fullScreen.value = !fullScreen.value }, onLike = onLike)
        }
        if (comments.isEmpty()) {
            scope.item {
                LynxEmptyState(
                    message = "Комментариев пока нет.",
                    hint = "Напишите первый — поле ввода внизу.",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                )
            }
        }
        // Keys come from comment ids, so ids must be unique in the list, because LazyColumn
        // rejects duplicate keys.
        scope.items(comments.size, MediaCommentKeyLambda({ it.id }, comments), MediaCommentContentTypeLambda(MediaViewerNullKey, comments)) { index ->
            val c = comments[index]
            // Delete rights cover every comment when the viewer owns the media, and otherwise only
            // the viewer's own comments. A null myUserId never matches an author.
            val owner = owned || (myUserId != null && c.authorId == myUserId)
            val author = c.author
            // A blank or missing username leaves onAuthorAvatarClick null, so the avatar is not
            // clickable.
            val profileUsername = author?.username?.takeIf { it.isNotBlank() }
            // The state is remembered per keyed row, so each comment keeps its own menu-open flag
            // across recompositions.
            val menuOpen = remember { mutableStateOf(false) }
            // Swiping stores the row's id in highlighted, which holds a single id, so at most one
            // comment is highlighted at a time.
            LynxSwipeToReply(
                onAction = { highlighted.value = c.id },
            ) {
                val isHl = highlighted.value == c.id
                // Each time the more-menu is composed, it builds a new MediaViewerMenuContent
                // whose delete entry follows the owner rule above.
                ChatMessageBubble(
                    id = c.id,
                    mine = myUserId != null && c.authorId == myUserId,
                    text = c.text,
                    timeText = formatLegacyTime(c.createdAtEpochMillis),
                    highlighted = isHl,
                    authorName = formatPublicDisplayName(c.author),
                    avatarUrl = author?.avatarUrl,
                    showAuthor = true,
                    onAuthorAvatarClick = profileUsername?.let { u -> { onProfile(u) } },
                    modifier = Modifier.testTag("media_comment_${c.id}"),
                    editedAtEpochMillis = c.editedAtEpochMillis,
                    moreMenuContent = {
                        MediaViewerMenuContent(
                            author = c.author,
                            canDelete = owner,
                            menuOpen = menuOpen,
                            deleteCommentFailed = deleteCommentFailed,
                            deleteTarget = deleteTarget,
                            comment = c,
                            onProfile = onProfile,
                            clipboard = clipboard,
                        ).invoke(this)
                    },
                )
            }
        }
    }
}
