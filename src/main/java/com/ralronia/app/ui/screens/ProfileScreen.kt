/*
 * Renders the signed-in user's profile tab. ProfileScreen owns the selected tab, every dialog flag
 * and the mentioned-posts state as MutableState holders. It hands them to ProfileTabSwipeContent
 * and to callable item classes such as ProfileHeaderItem, which open things by setting a flag to
 * true. ProfileScreen then composes the dialog that matches each flag after the list. Posts for
 * the tags tab are loaded by loadMentionedPosts from a LaunchedEffect, and each dialog keeps its
 * own text state and reports through callbacks. The small read/write helpers and callable classes
 * only get or set `.value` on the states passed to them.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.LynxFullScreenDialog
import com.ralronia.app.ui.components.LynxGalleryPicker
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.icons.LynxIcons

/**
 * The profile tab: my header, status, counters and the posts / media / tags tabs
 * (ProfileTabSwipeContent), with the dialogs that they open: edit profile (and the avatar from the
 * gallery), status, a new album and the avatar with its history. Nothing shows until me loads.
 */
@Composable
fun ProfileScreen(
    me: UserDto?,
    busy: Boolean,
    posts: List<PostDto>,
    albums: List<AlbumDto>,
    onSaveProfile: (displayName: String, username: String, bio: String, onDone: () -> Unit) -> Unit,
    onUploadAvatar: (Uri) -> Unit,
    onSettings: () -> Unit,
    onOpenAlbum: (AlbumDto) -> Unit,
    onCreateAlbum: (name: String, visibility: String) -> Unit,
    onLike: (Long) -> Unit,
    onComments: (Long) -> Unit,
    onEditPost: (Long, String) -> Unit,
    onRePost: (Long, String) -> Unit,
    onDeletePost: (Long) -> Unit,
    onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    onOpenSocialList: (username: String, kind: String) -> Unit,
    onSetStatus: (String) -> Unit = {},
    refreshing: Boolean = false,
    onRefresh: () -> Unit = {},
) {
    val user = me ?: return
    val context = LocalContext.current
    // Saveable, so the open tab survives recreation. The dialog flags below use plain `remember`
    // and close instead.
    val tab = rememberSaveable { mutableStateOf("posts") }
    val avatarPreviewOpen = remember { mutableStateOf(false) }
    val statusDialog = remember { mutableStateOf(false) }
    val editOpen = remember { mutableStateOf(false) }
    val qrOpen = remember { mutableStateOf(false) }
    val overflowOpen = remember { mutableStateOf(false) }
    val albumDialog = remember { mutableStateOf(false) }
    val mentionsLoading = remember { mutableStateOf(false) }
    val mentionsError = remember { mutableStateOf(false) }
    // Keyed on the user id, so a different signed-in user starts with an empty list.
    val mentions = remember(user.id) { mutableStateOf<List<PostDto>>(emptyList()) }
    // Re-runs whenever the tab, the username or `refreshing` changes, and loads only on the tags
    // tab and not during a refresh. For example, a pull-to-refresh on tags skips loading while
    // `refreshing` is true, then loads once it turns false.
    LaunchedEffect(tab.value, user.username, refreshing) {
        if (tab.value == "tags" && !refreshing) loadMentionedPosts(context, user.username, mentions, mentionsLoading, mentionsError)
    }
    PullToRefreshBox(isRefreshing = refreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
        // Arguments are positional, so their order must match ProfileTabSwipeContent's parameter
        // list. An empty lambda fills the profile-link slot, and the result is applied to the
        // PullToRefreshBox scope.
        ProfileTabSwipeContent(
            tab, posts, albums, user, {}, refreshing, onSettings, avatarPreviewOpen, statusDialog, editOpen, qrOpen,
            overflowOpen, context, onOpenSocialList, onLike, onComments, onEditPost, onRePost, onDeletePost, onOpenMedia,
            albumDialog, onOpenAlbum, mentionsLoading, mentionsError, mentions,
        )(this)
    }
    // The dialog reports name, bio, username, while onSaveProfile takes name, username, bio, so
    // the lambda reorders them. The dialog closes only when the save calls back through `onDone`.
    if (editOpen.value) {
        EditProfileDialog(user, busy, { editOpen.value = false }, { name, bio, username ->
            onSaveProfile(name, username, bio) { editOpen.value = false }
        }, onUploadAvatar)
    }
    if (statusDialog.value) {
        // Created each time the dialog opens, because the `if` drops it when the dialog closes, so
        // it always starts from the current status.
        val status = remember { mutableStateOf(user.status_text) }
        // Input is cut to 120 characters as it is typed. On save, the dialog closes first and then
        // the trimmed text is sent, even if it is empty.
        AlertDialog(
            onDismissRequest = { statusDialog.value = false },
            title = { Text("Статус") },
            text = { OutlinedTextField(status.value, { status.value = it.take(120) }, singleLine = true) },
            confirmButton = { TextButton({ statusDialog.value = false; onSetStatus(status.value.trim()) }) { Text("Сохранить") } },
            dismissButton = { TextButton({ statusDialog.value = false }) { Text("Отмена") } },
        )
    }
    if (albumDialog.value) {
        // A new album starts with an empty name and "everyone" visibility. The dialog closes
        // before `onCreateAlbum` runs.
        AlbumDialog("Новый альбом", "", "everyone", { albumDialog.value = false }) { name, visibility ->
            albumDialog.value = false
            onCreateAlbum(name, visibility)
        }
    }
    if (avatarPreviewOpen.value) {
        // Drops blank URLs and the current avatar. Both lists below come from this same filtered
        // list, so a URL and its date share an index, and a missing date becomes "".
        val history = user.avatar_history.filter { it.url.isNotBlank() && it.url != user.avatar_url }
        AvatarPreview(
            url = user.avatar_url,
            title = "Фото профиля",
            previousUrls = history.map { it.url },
            previousDates = history.map { it.created_at.orEmpty() },
            onDismiss = { avatarPreviewOpen.value = false },
            ownerUsername = user.username,
        )
    }
}

/** The first rows of my profile: avatar (opens it with its history), names, bio, edit and settings. */
internal class ProfileHeaderItem(
    private val user: UserDto,
    private val openProfileLink: (String) -> Unit,
    private val refreshing: Boolean,
    private val onSettings: () -> Unit,
    private val avatarPreviewOpen: MutableState<Boolean>,
    private val statusDialog: MutableState<Boolean>,
    private val editOpen: MutableState<Boolean>,
    private val qrOpen: MutableState<Boolean>,
    private val overflowOpen: MutableState<Boolean>,
    private val context: android.content.Context,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(Modifier.fillMaxWidth().padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                LynxIconButton(onSettings) { Icon(LynxIcons.Outlined.settings, "Настройки") }
            }
            Surface(Modifier.clickable { avatarPreviewOpen.value = true }, shape = MaterialTheme.shapes.extraLarge) {
                // The display name falls back to username when blank. Tapping the surrounding
                // Surface opens the preview with history.
                AvatarView(user.display_name.ifBlank { user.username }, user.avatar_url, 96.dp, enablePreview = false)
            }
            Text(user.display_name.ifBlank { user.username }, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text("@${user.username}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (user.bio.isNotBlank()) Text(user.bio, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 6.dp))
            OutlinedButton({ editOpen.value = true }, Modifier.padding(top = 10.dp)) { Text("Редактировать профиль") }
        }
    }
}

/** My status, tapped to change it. */
@Composable
internal fun ProfileInformationCard(user: UserDto, onClick: () -> Unit) {
    Surface(Modifier.fillMaxWidth().padding(horizontal = 18.dp).clickable(onClick = onClick), shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surfaceVariant) {
        // A blank status shows the "Set status" prompt instead.
        Text(user.status_text.ifBlank { "Установить статус" }, Modifier.padding(14.dp))
    }
}

/** The media tab's first row: the button that opens the new-album dialog. */
internal class ProfileAlbumDialogItem(private val albumDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TextButton({ albumDialog.value = true }, Modifier.padding(horizontal = 12.dp)) {
            profileLambda2()
            Text(LynxLocale.tr("Создать альбом", "Create album"))
        }
    }
}

/** A title and a hint in the middle of an empty tab. */
@Composable
internal fun ProfileEmptyState(title: String, text: String) {
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}

/** An album's name and what it holds, as the profile's album lists show it. */
@Composable
internal fun albumCardContent(album: AlbumDto) {
    Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        // A blank cover URL is passed as null.
        AvatarView(album.name, album.cover_url.ifBlank { null }, 56.dp, enablePreview = false)
        Column(Modifier.padding(start = 12.dp)) {
            Text(album.name, fontWeight = FontWeight.Bold)
            Text("${album.count} фото", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Each of these helpers only reads or writes `.value` on the state it is given.
 */
internal fun MutableState<String>.profileScreenTab(): String = value
internal fun MutableState<List<PostDto>>.mentionsList(): List<PostDto> = value
internal fun readEditProfileName(name: MutableState<String>): String = name.value
internal fun readEditProfileBio(bio: MutableState<String>): String = bio.value
internal fun readEditProfileUsername(username: MutableState<String>): String = username.value
internal fun writeEditProfileGalleryOpen(galleryOpen: MutableState<Boolean>, open: Boolean) { galleryOpen.value = open }
internal fun readCreateAlbumName(name: MutableState<String>): String = name.value
internal fun writeCreateAlbumName(name: MutableState<String>, value: String) { name.value = value }
internal fun readCreateAlbumPrivacy(privacy: MutableState<String>): String = privacy.value
internal fun writeCreateAlbumPrivacy(privacy: MutableState<String>, value: String) { privacy.value = value }

/** Opens a post's single media item in the media viewer; null (the card's own viewer) without one. */
internal fun ProfileScreenPostMedia(post: PostDto, onOpenMedia: (MediaUploadResponse, Boolean) -> Unit): (() -> Unit)? =
    post.media_id?.let { PostMediaAction(post, onOpenMedia) }

/** Swiping between the profile tabs selects the page swiped to. */
internal class ProfileTabSwipeChange(private val tab: MutableState<String>) : (String) -> Unit {
    override fun invoke(page: String) { tab.value = page }
}

/** Edit name, username and bio (EditProfileAppBar saves them) and pick a new avatar from the gallery. */
@Composable
private fun EditProfileDialog(user: UserDto, busy: Boolean, onDismiss: () -> Unit, onSave: (String, String, String) -> Unit, onUploadAvatar: (Uri) -> Unit) {
    // Seeded once from `user` when the dialog opens and not keyed on it, so later changes to
    // `user` don't overwrite edits in progress.
    val name = remember { mutableStateOf(user.display_name) }
    val bio = remember { mutableStateOf(user.bio) }
    val username = remember { mutableStateOf(user.username) }
    val galleryOpen = remember { mutableStateOf(false) }
    LynxFullScreenDialog(onDismiss) {
        Column(Modifier.fillMaxSize()) {
            EditProfileAppBar(onDismiss, onSave, name, bio, username, busy)()
            Column(Modifier.fillMaxWidth().padding(16.dp), Arrangement.spacedBy(10.dp), Alignment.CenterHorizontally) {
                AvatarView(user.display_name, user.avatar_url, 88.dp, enablePreview = false)
                TextButton(OpenGalleryForAvatar(galleryOpen)) { Text("Сменить фото") }
                OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text("Имя") }, singleLine = true)
                OutlinedTextField(username.value, { username.value = it }, Modifier.fillMaxWidth(), label = { Text("Имя пользователя") }, singleLine = true)
                OutlinedTextField(bio.value, { bio.value = it }, Modifier.fillMaxWidth(), label = { Text("О себе") })
                if (busy) CircularProgressIndicator()
            }
        }
        // Photos only. Picking one closes the picker before starting the upload.
        LynxGalleryPicker(visible = galleryOpen.value, allowVideos = false, onDismiss = { galleryOpen.value = false }, onSelected = {
            galleryOpen.value = false
            onUploadAvatar(it.uri)
        })
    }
}

/** An album's name and who sees it, for a new album and for renaming one. */
@Composable
internal fun AlbumDialog(title: String, initialName: String, initialPrivacy: String, onDismiss: () -> Unit, onConfirm: (String, String) -> Unit) {
    // Seeded from the initial values once per appearance of the dialog.
    val name = remember { mutableStateOf(initialName) }
    val privacy = remember { mutableStateOf(initialPrivacy) }
    // Each choice pairs a privacy key with its label and a click handler. The whole row and its
    // radio button share that handler, and a radio shows as selected when `privacy` equals its
    // key.
    val choices = listOf(
        Triple("everyone", "Все", CreateAlbumPrivacyEveryone(privacy)),
        Triple("followers", "Подписчики", CreateAlbumPrivacyFollowers(privacy)),
        Triple("private", "Только я", CreateAlbumPrivacyPrivate(privacy)),
    )
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(name.value, CreateAlbumNameChange(name), label = { Text("Название") }, singleLine = true)
                choices.forEach { (key, label, choose) ->
                    Row(Modifier.fillMaxWidth().clickable(onClick = choose), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(privacy.value == key, choose)
                        Text(label)
                    }
                }
            }
        },
        confirmButton = { TextButton(CreateAlbumConfirm(onConfirm, name, privacy)) { Text("Сохранить") } },
        dismissButton = { TextButton(onDismiss) { Text("Отмена") } },
    )
}

/**
 * Empty state for the posts tab.
 */
internal val profileLambda1: @Composable LazyItemScope.() -> Unit = @Composable {
    ProfileEmptyState(
        LynxLocale.tr("Публикаций пока нет", "No posts yet"),
        LynxLocale.tr(
            "Делись фотографиями, видео и историями — они появятся здесь.",
            "Share photos, videos and stories — they will appear here.",
        ),
    )
}

internal val profileLambda18 = @Composable { Text(LynxLocale.tr("QR-код профиля", "Profile QR code")) }
internal val profileLambda19 = @Composable { Icon(LynxIcons.Outlined.qrCode2, null) }
/** The empty media tab, the tags tab while it loads. */
internal val profileLambda3: @Composable LazyItemScope.() -> Unit = @Composable {
    ProfileEmptyState(LynxLocale.tr("Альбомов пока нет", "No albums yet"), LynxLocale.tr("Создайте альбом для своих фотографий.", "Create an album for your photos."))
}
/**
 * A centered progress spinner shown as a list item.
 */
internal val profileLambda4: @Composable LazyItemScope.() -> Unit = @Composable {
    Row(Modifier.fillMaxWidth().padding(24.dp), horizontalArrangement = Arrangement.Center) { CircularProgressIndicator() }
}
/**
 * The add icon that ProfileAlbumDialogItem draws inside its "Create album" button.
 */
internal val profileLambda2 = @Composable {
    Icon(LynxIcons.Default.add, LynxLocale.tr("Создать альбом", "Create album"))
}
