/*
 * Renders one post as a column and keeps all of its transient UI flags as local remembered state:
 * the menu, edit sheet, delete dialog, reaction picker, heart overlay and media viewer. Small
 * private action classes capture the callback or state holder each handler needs. Media take one
 * of three forms: a video player, a single photo or an album. The photo and album also receive a
 * PostCardLikeTap built from onLike and heartFlash. The edit sheet, delete dialog and viewer are
 * emitted after the column, outside its layout.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.attachments
import com.ralronia.app.data.formatRelativeTime
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.FeedPhoto
import com.ralronia.app.ui.components.LynxDropdownMenu
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxLinkText
import com.ralronia.app.ui.components.LynxMediaViewerDialog
import com.ralronia.app.ui.components.LynxPhotoAlbum
import com.ralronia.app.ui.components.LynxReactionPicker
import com.ralronia.app.ui.components.LynxVideoPlayer
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.delay

/**
 * One post: author header with the overflow menu (PostCardMenuContent), text, media, reaction chips
 * and the like, comment, react and save actions. Each optional callback left null hides its entry.
 * Edit opens EditPostSheet, delete asks first, and media open in the built-in viewer unless
 * onMediaOpen is given. isVideoPlayable lets the feed play only one video at a time.
 */
@Composable
fun PostCard(
    post: PostDto,
    onLike: () -> Unit,
    onComment: () -> Unit,
    onAuthorClick: (String) -> Unit,
    onEdit: ((String) -> Unit)? = null,
    onStatusChange: ((String) -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
    onBookmark: (() -> Unit)? = null,
    onReact: ((String) -> Unit)? = null,
    onMediaOpen: (() -> Unit)? = null,
    isVideoPlayable: Boolean = true,
    onNotInterested: (() -> Unit)? = null,
    onUnfollowAuthor: (() -> Unit)? = null,
) {
    // These flags use remember, not rememberSaveable, so they reset whenever the card leaves
    // composition.
    val menuOpen = remember { mutableStateOf(false) }
    val editOpen = remember { mutableStateOf(false) }
    val deleteConfirm = remember { mutableStateOf(false) }
    val reactionOpen = remember { mutableStateOf(false) }
    val heartFlash = remember { mutableStateOf(false) }
    val mediaOpen = remember { mutableStateOf(false) }
    // Holds the index the viewer opens at. It is passed with mediaOpen to the media open actions
    // and read by LynxMediaViewerDialog below.
    val mediaOpenIndex = remember { mutableIntStateOf(0) }
    val clipboard = LocalClipboardManager.current
    // A missing author gives an empty username, which disables the header click below.
    val username = post.author?.username.orEmpty()
    // Fallbacks work like this: a null author or null display_name gives "Пользователь"; a blank
    // display_name gives the username, so "  " with "kit" yields "kit". A blank display_name with
    // no username yields an empty name, not "Пользователь".
    val name = post.author?.display_name?.ifBlank { username } ?: "Пользователь"
    val media = post.attachments()
    // Keyed on the flag's value. When it becomes true, the effect waits 700 ms and then clears it.
    // Setting it true again while it is already true does not restart the wait.
    LaunchedEffect(heartFlash.value) {
        if (heartFlash.value) { delay(700); heartFlash.value = false }
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the author area all the width the menu button leaves. The click is
            // enabled only for a non-blank username.
            Row(
                Modifier.weight(1f).clickable(enabled = username.isNotBlank(), onClick = PostCardProfileAction(onAuthorClick, username)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AvatarView(name, post.author?.avatar_url, size = 40.dp, enablePreview = false)
                Column(Modifier.padding(start = 10.dp)) {
                    Text(name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // A blank formatted time skips the time line entirely instead of leaving an
                    // empty Text.
                    formatRelativeTime(post.created_at).takeIf { it.isNotBlank() }?.let {
                        Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            Box {
                LynxIconButton(PostCardOpenMenuAction(menuOpen)) { Icon(LynxIcons.Default.MoreVert, "Действия с публикацией") }
                LynxDropdownMenu(expanded = menuOpen.value, onDismissRequest = PostCardCloseMenuAction(menuOpen)) {
                    // Receives the menuOpen, editOpen and deleteConfirm holders themselves, along
                    // with the optional callbacks and the clipboard.
                    PostCardMenuContent(
                        post, onEdit, menuOpen, editOpen, onStatusChange, onBookmark, username, onAuthorClick,
                        onDelete, deleteConfirm, onNotInterested, onUnfollowAuthor, clipboard,
                    )(this)
                }
            }
        }
        // Blank or whitespace-only text draws nothing, so no top padding appears either.
        if (post.text.isNotBlank()) LynxLinkText(post.text, Modifier.padding(top = 8.dp), onOpenProfile = onAuthorClick)
        if (media.isNotEmpty()) {
            Box(Modifier.padding(top = 8.dp), contentAlignment = Alignment.Center) {
                // singleOrNull is non-null only for exactly one item. One item of kind "video"
                // gets the player, one item of any other kind gets FeedPhoto, and two or more go
                // to the album, whatever their kinds.
                val single = media.singleOrNull()
                when {
                    single != null && single.kind == "video" -> LynxVideoPlayer(
                        url = single.url,
                        modifier = Modifier.fillMaxWidth().height(260.dp),
                        embedded = true,
                        playbackRequested = isVideoPlayable,
                    )
                    single != null -> FeedPhoto(
                        single.url,
                        PostCardMediaOpenFirst(onMediaOpen, mediaOpenIndex, mediaOpen),
                        PostCardLikeTap(post, onLike, heartFlash),
                    )
                    else -> LynxPhotoAlbum(
                        media,
                        PostCardMediaIndexOpen(media, onMediaOpen, mediaOpenIndex, mediaOpen),
                        PostCardLikeTap(post, onLike, heartFlash),
                    )
                }
                // Sits in the same Box as the media, so contentAlignment centres the heart over
                // it. It can appear only when the post has media.
                if (heartFlash.value) {
                    Icon(LynxIcons.Filled.favorite, null, Modifier.size(72.dp), tint = MaterialTheme.colorScheme.primary)
                }
            }
        }
        // The chips row is skipped when there are no reactions. PostCardReactions receives the
        // reactionOpen holder.
        if (post.reactions.isNotEmpty()) {
            FlowRow(
                Modifier.padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) { PostCardReactions(post, reactionOpen)(this) }
        }
        // The picker needs both onReact and the open flag, so a true flag shows nothing when
        // onReact is null. selectedEmoji is the first reaction marked reacted_by_me, or null.
        if (onReact != null && reactionOpen.value) {
            LynxReactionPicker(
                onReaction = onReact,
                selectedEmoji = post.reactions.firstOrNull { it.reacted_by_me }?.emoji,
                onComplete = PostCardReactionClose(reactionOpen),
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The count shows post.likes as given; this card does not change it when the like is
            // tapped.
            LynxIconButton(onLike) { PostCardLikeIcon(post)() }
            Text(post.likes.toString(), style = MaterialTheme.typography.labelMedium)
            LynxIconButton(onComment) { Icon(LynxIcons.Outlined.ChatBubbleOutline, "Комментарии") }
            Text(post.comments.toString(), style = MaterialTheme.typography.labelMedium)
            if (onReact != null) {
                LynxIconButton(PostCardReactionOpenTrue(reactionOpen)) { Icon(LynxIcons.Outlined.EmojiEmotions, "Реакция") }
            }
            // The weighted spacer pushes the optional save button to the row's end.
            Spacer(Modifier.weight(1f))
            if (onBookmark != null) LynxIconButton(onBookmark) { PostCardSaveIcon(post)() }
        }
    }
    // The sheet is shown while editOpen is true, and its dismiss clears the flag.
    if (editOpen.value) EditPostSheet(post, onDismiss = { editOpen.value = false })
    // Both the outside dismiss and the cancel button go through PostCardDismissDelete. Confirm
    // passes onDelete, which may be null, together with the flag.
    if (deleteConfirm.value) {
        AlertDialog(
            onDismissRequest = PostCardDismissDelete(deleteConfirm),
            title = { Text("Удалить публикацию?") },
            text = { Text("Публикация будет удалена без возможности восстановления.") },
            confirmButton = {
                TextButton(PostCardDeleteConfirm(onDelete, deleteConfirm)) { Text("Удалить", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(PostCardDismissDelete(deleteConfirm)) { Text("Отмена") } },
        )
    }
    // Also requires non-empty media, so a raised mediaOpen on a post without attachments draws
    // nothing. The viewer starts at mediaOpenIndex.
    if (mediaOpen.value && media.isNotEmpty()) {
        LynxMediaViewerDialog(items = media, startIndex = mediaOpenIndex.intValue, onDismiss = { mediaOpen.value = false })
    }
}

/**
 * The username is fixed at construction, so every call opens that same profile.
 */
private class PostCardProfileAction(
    private val onProfile: (String) -> Unit,
    private val username: String,
) : () -> Unit {
    override fun invoke() { onProfile(username) }
}

/**
 * Only opens the menu; PostCardCloseMenuAction resets the same flag.
 */
private class PostCardOpenMenuAction(
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { menuOpen.value = true }
}

/**
 * Only closes the menu; it is shared with PostCardOpenMenuAction.
 */
private class PostCardCloseMenuAction(
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { menuOpen.value = false }
}
