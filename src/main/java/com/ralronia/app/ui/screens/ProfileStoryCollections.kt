/*
 * Shows a profile's story albums as a horizontal row and opens them in full-screen views.
 * ProfileStoryCollections owns the album list and fills it through reloadProfileStoryCollections,
 * which reads the server and, for the owner, puts the archived stories first as one extra album.
 * The same reload runs again after a reaction, edit or deletion in the viewer. The first cell
 * opens a dialog with the albums pane, and an album cover opens StoryCollectionViewer, which
 * groups the stories for the viewer dialog and sends views, reactions, edits and archiving to the
 * server. StoryArchivePane is a separate album list with its own viewer and delete confirmation.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.ralronia.app.RalroNiaApplication
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.StoryAlbumDto
import com.ralronia.app.data.StoryDto
import com.ralronia.app.data.StoryUpdateRequest
import com.ralronia.app.data.StoryViewerDto
import com.ralronia.app.data.resolveMediaUrl
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * A profile's story collections as a row: a cell that opens the albums screen, then each album's
 * cover, which opens that album in the viewer. The owner's archived stories come first, as one more
 * collection.
 */
@Composable
fun ProfileStoryCollections(
    username: String,
    owned: Boolean,
    onOpenProfile: (String) -> Unit = ProfileStoryCollectionsNoop,
    refreshing: Boolean = false,
) {
    val context = LocalContext.current
    // Each composable here builds its own API client from the session store, and remember keeps
    // one client per composition.
    val api = remember { ApiFactory.create(SessionStore(context)) }
    val scope = rememberCoroutineScope()
    // Keyed on username, so switching to another profile starts from an empty list instead of
    // showing the previous profile's albums.
    val albums = remember(username) { mutableStateOf<List<StoryAlbumDto>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val archiveOpen = remember { mutableStateOf(false) }
    // Id of the story open in the viewer; 0 stands for no story open.
    val openedStory = remember { mutableStateOf(0L) }
    // The viewer's update and delete callbacks both call this, so any change there refetches the
    // whole album list.
    val reload = { scope.reloadProfileStoryCollections(loading, error, owned, api, username, albums) }
    // Runs on first show and whenever username or refreshing changes, but loads only while
    // refreshing is false, so a profile refresh triggers one reload when it ends.
    LaunchedEffect(username, refreshing) { if (!refreshing) reload() }
    // Another user's profile with no albums shows nothing at all, and the dialogs below are
    // skipped too; the owner always gets at least the albums cell.
    if (!owned && albums.value.isEmpty()) return
    LazyRow(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            // The first cell is fixed and only opens the albums dialog.
            StoryCollectionCell("Альбомы", { archiveOpen.value = true }) {
                Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
                    Icon(LynxIcons.Default.Archive, null)
                }
            }
        }
        items(albums.value.size) { i ->
            val album = albums.value[i]
            // An album's first item serves as its cover, so an album with no items gets no cell.
            album.items.firstOrNull()?.let { cover ->
                StoryCollectionCell(album.name, StoryCoverOpen(cover, openedStory)) { StoryThumb(cover, Modifier.fillMaxSize()) }
            }
        }
    }
    if (archiveOpen.value) {
        // usePlatformDefaultWidth = false lets the dialog's Scaffold span the screen width rather
        // than the platform's dialog width.
        Dialog({ archiveOpen.value = false }, DialogProperties(usePlatformDefaultWidth = false)) {
            // The bar and pane get the same albums, loading and error states, so a reload started
            // there also updates this row.
            Scaffold(topBar = { ProfileStoryCollectionsTopBar(archiveOpen, scope, loading, error, owned, api, username, albums)() }) { padding ->
                ProfileStoryCollectionsPane(onOpenProfile, albums, scope, loading, error, owned, api, username)(padding)
            }
        }
    }
    if (openedStory.value != 0L) {
        // The first album that holds the id wins, so for the owner a story that is also archived
        // opens among the archived stories; if no album holds it any more, the viewer gets an
        // empty list.
        val album = albums.value.firstOrNull { a -> a.items.any { it.id == openedStory.value } }
        StoryCollectionViewer(
            album?.items.orEmpty(), openedStory.value, { openedStory.value = 0L }, onOpenProfile,
            { reload() }, { reload() }, { error.value = it }, scope,
        )
    }
}

/** Loads the albums (the owner's own, with the archive first) into albums; a failure goes to error. */
internal fun CoroutineScope.reloadProfileStoryCollections(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    owned: Boolean,
    api: RalroNiaApi,
    username: String,
    albums: MutableState<List<StoryAlbumDto>>,
) {
    // Runs in the caller's scope, so the load is cancelled when that scope ends.
    launch {
        loading.value = true
        try {
            // The owner reads their own albums; anyone else reads the named profile's albums.
            val response = if (owned) api.storyAlbums() else api.profileStoryAlbums(username)
            // Only for the owner: fetches the user's stories including the archive and keeps the
            // archived ones. A non-successful reply has no body, so the archive is then just
            // empty; an exception here ends the whole load in the catch below.
            val archive = if (owned) api.userStories(username, includeArchive = true).body().orEmpty().filter { it.archived } else emptyList()
            // Only the albums reply decides success; on failure the previous albums stay on screen
            // next to the error.
            if (response.isSuccessful) {
                // Example: 2 archived stories and server albums A and B give [Архив (count 2), A,
                // B]; with no archived stories the list is just A and B.
                albums.value = (if (archive.isEmpty()) emptyList() else listOf(StoryAlbumDto("Архив", archive.size, archive))) + response.body().orEmpty()
                error.value = null
            } else {
                error.value = "Не удалось загрузить альбомы историй"
            }
        } catch (_: Exception) {
            // Exceptions from either request end up here, network failures included.
            error.value = "Нет соединения с сервером"
        } finally {
            // Runs on every path, so loading never stays on after a failure.
            loading.value = false
        }
    }
}

/**
 * Sets the id that ProfileStoryCollections watches: any nonzero id shows the viewer there, and 0
 * hides it.
 */
internal fun storyOpened(openedStory: MutableState<Long>, id: Long) {
    openedStory.value = id
}

/** The albums screen: a row of tiles for each album; a tile opens the viewer, a long press on one of my own offers to delete it. */
@Composable
internal fun StoryArchivePane(modifier: Modifier, albums: List<StoryAlbumDto>, onReload: () -> Unit, onOpenProfile: (String) -> Unit) {
    val context = LocalContext.current
    val api = remember { ApiFactory.create(SessionStore(context)) }
    val scope = rememberCoroutineScope()
    val openedId = remember { mutableStateOf<Long?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val management = remember { mutableStateOf<StoryDto?>(null) }
    LazyColumn(modifier.fillMaxSize()) {
        // Errors from the viewer, a delete or the rows show as the list's first item.
        error.value?.let { message -> item { with(StoryArchiveErrorItem(message)) { invoke() } } }
        // With no albums, this empty state is the only content besides an error.
        if (albums.isEmpty()) item { ProfileEmptyState("Историй пока нет", "Альбомы и архив историй появятся здесь.") }
        albums.forEach { album ->
            item { Text("${album.name} · ${album.count}", Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.titleSmall) }
            item {
                // Each album gets its own horizontal row. StoryArchiveRow gets the shared
                // openedId, error and management states, and the viewer and delete dialog below
                // read them.
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
                    content = StoryArchiveRow(album.items, openedId, error, management),
                )
            }
        }
    }
    // Here null means no story is open, unlike the 0 used in ProfileStoryCollections; the viewer
    // gets the first album that holds the id.
    openedId.value?.let { id ->
        StoryCollectionViewer(
            albums.firstOrNull { a -> a.items.any { it.id == id } }?.items.orEmpty(), id, { openedId.value = null }, onOpenProfile,
            { onReload() }, { onReload() }, { error.value = it }, scope,
        )
    }
    // Confirms deleting the story picked by a long press. The state is cleared before the delete
    // starts, so the dialog closes at once; storyDelete gets onReload and the error setter as its
    // callbacks.
    management.value?.let { story ->
        AlertDialog(
            onDismissRequest = { management.value = null },
            title = { Text("Удалить историю?") },
            confirmButton = {
                TextButton(onClick = {
                    management.value = null
                    scope.launch { storyDelete(api, story.id, { onReload() }, { error.value = it }) }
                }) { Text("Удалить") }
            },
            dismissButton = { TextButton(onClick = { management.value = null }) { Text("Отмена") } },
        )
    }
}

/**
 * The opt-in covers combinedClickable. A tap opens the story, and a long-press handler exists only
 * for stories with owned_by_me, because takeIf yields null otherwise.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun StoryArchiveTile(story: StoryDto, onOpen: () -> Unit, onManage: () -> Unit) {
    StoryThumb(
        story,
        Modifier.size(76.dp, 120.dp).clip(RoundedCornerShape(10.dp))
            .combinedClickable(onLongClick = onManage.takeIf { story.owned_by_me }, onClick = onOpen),
    )
}

/** A collection in the profile's row: its picture in a circle and its name under it. */
@Composable
private fun StoryCollectionCell(title: String, onClick: () -> Unit, picture: @Composable () -> Unit) {
    // Fixed at 68 dp wide, so long names are cut to one line with an ellipsis; the whole column is
    // the click target.
    Column(Modifier.width(68.dp).clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(62.dp).clip(CircleShape)) { picture() }
        Text(title, Modifier.padding(top = 4.dp), style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A story in small: its photo, else its text on the stories' gradient. */
@Composable
private fun StoryThumb(story: StoryDto, modifier: Modifier) {
    // The gradient is the background behind text; a loaded photo fills and covers it.
    Box(modifier.background(Brush.linearGradient(listOf(Color(0xFF442960), Color(0xFF16445A)))), contentAlignment = Alignment.Center) {
        // Only non-video media with a non-blank URL loads as an image; videos and text stories
        // show their text instead, at most 3 lines.
        if (story.media_url.isNotBlank() && story.media_kind != "video") {
            AsyncImage(resolveMediaUrl(story.media_url), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Text(story.text, Modifier.padding(4.dp), color = Color.White, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center, maxLines = 3)
        }
    }
}

/**
 * The viewer over stories that a profile holds (its live stories, an album, the archive), opened
 * at startId. Views, reactions, edits, archiving, deletion and the viewers list go to the server
 * from here and come back through the callbacks; replies, shares and the author's toggles go
 * through the app's view model.
 */
@Composable
fun StoryCollectionViewer(
    stories: List<StoryDto>,
    startId: Long,
    onClose: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onReactionChanged: (StoryDto) -> Unit,
    onDeleted: (Long) -> Unit,
    onStoryError: (String) -> Unit,
    scope: CoroutineScope,
) {
    val context = LocalContext.current
    val api = remember { ApiFactory.create(SessionStore(context)) }
    // Replies, shares, hiding and reports go through the application's shared view model, so the
    // cast throws unless the app runs as RalroNiaApplication.
    val viewModel = remember { (context.applicationContext as RalroNiaApplication).appViewModel }
    // Only state.chats is used, and it goes to the viewer dialog.
    val state = viewModel.state.collectAsState().value
    // Viewers per story id, filled by storyViewersLoad; loadingViewers holds the id being fetched,
    // or null.
    val viewers = remember { mutableStateOf<Map<Long, List<StoryViewerDto>>>(emptyMap()) }
    val loadingViewers = remember { mutableStateOf<Long?>(null) }
    // Rebuilt from stories on every composition, so a reload changes the groups while the start
    // indices below stay remembered.
    val groups = buildStoryGroups(stories, emptySet())
    // Remembered per startId only. If no group holds startId, indexOfFirst gives -1 and
    // coerceAtLeast turns it into group 0.
    val groupIndex = remember(startId) { groups.indexOfFirst { g -> g.items.any { it.id == startId } }.coerceAtLeast(0) }
    // The same rule applies inside the group: an id that isn't found gives story 0, and a missing
    // group also gives 0.
    val storyIndex = remember(startId) { groups.getOrNull(groupIndex)?.items?.indexOfFirst { it.id == startId }?.coerceAtLeast(0) ?: 0 }
    // The story that the server sends back replaces the shown one.
    val replace = { call: suspend () -> Response<StoryDto> ->
        scope.launch {
            // Exceptions, non-successful replies and empty bodies all become null and take the
            // error branch.
            val updated = runCatching { call() }.getOrNull()?.takeIf { it.isSuccessful }?.body()
            // Every server update, not only reactions, reaches the caller through
            // onReactionChanged; the callers in this file reload their albums on it.
            if (updated != null) onReactionChanged(updated) else onStoryError("Не удалось обновить историю")
        }
        Unit
    }
    // loadingViewers is set before the fetch starts, so the dialog can mark that story as loading
    // at once. An edit trims text and album and sends null hours for any value of 0 or less.
    // Creating a story does nothing from here.
    StoryViewerDialog(
        groups, groupIndex, state.chats,
        onStoryViewed = { id -> replace { viewStory(api, id) } },
        onReactStory = { id, emoji -> replace { reactToStory(api, id, emoji) } },
        onOpenProfile = onOpenProfile,
        onToggleNotifications = { name, _ -> viewModel.toggleStoryNotifications(name) },
        onReplyStory = viewModel::replyToStory,
        onShareStoryToChat = viewModel::shareStoryToChat,
        onHideAuthor = viewModel::toggleStoryHidden,
        onReportStory = viewModel::reportStory,
        // 0 hours keeps the story's expiry as it is.
        onEditStory = { id, text, visibility, album, hours ->
            replace { api.updateStory(id, StoryUpdateRequest(text.trim(), visibility, album.trim(), hours.takeIf { it > 0 })) }
        },
        onDeleteStory = { id -> scope.launch { storyDelete(api, id, onDeleted, onStoryError) } },
        onArchiveStory = { id -> replace { storyArchive(api, id) } },
        storyViewers = viewers.value,
        storyViewersLoadingFor = loadingViewers.value,
        onLoadStoryViewers = { id ->
            loadingViewers.value = id
            scope.launch { storyViewersLoad(api, id, onStoryError, viewers, loadingViewers) }
        },
        onCreateStory = {},
        onDismissRequest = onClose,
        startStoryIndex = storyIndex,
    )
}
