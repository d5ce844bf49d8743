/*
 * Builds the discover overlay from local remembered state plus the AppUiState and callbacks the
 * caller supplies. The section string picks what is drawn and what the keyed effect loads: saved
 * posts through a callback, or channels through a callback plus a direct discoverCommunities
 * request whose list and error stay in local state. Search text goes straight to onGlobalSearch,
 * and results come back through state.globalSearch. Community joins share one remembered API, one
 * coroutine scope and one in-flight id, and the channel form lives in a dialog whose fields exist
 * only while it is open.
 */
package com.ralronia.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralronia.app.AppUiState
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.ChannelDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SessionStore
import com.ralronia.app.ui.components.AvatarView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * The discover overlay: a row of section pills (search, saved, channels, stories) over the
 * section's list. Search asks globalSearch as the query changes and shows one result kind at a
 * time (TabsLazyRowContent); saved shows the bookmarked posts; channels lists public communities
 * (join) and channels (open, create); stories lists the authors with stories.
 */
@Composable
fun DiscoverScreen(
    state: AppUiState,
    onBack: () -> Unit,
    onGlobalSearch: (String) -> Unit,
    onLoadSavedPosts: () -> Unit,
    onLoadChannels: (String) -> Unit,
    onOpenChannel: (ChannelDto) -> Unit,
    onCreateChannel: (String, String, String, Boolean) -> Unit,
    onCreateCommunityChannel: () -> Unit,
    onOpenCommunity: (ChatDto) -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenSearchMessage: (MessageDto) -> Unit,
    onOpenComments: (Long) -> Unit,
    onToggleBookmark: (Long) -> Unit,
    onOpenStory: (String) -> Unit,
    onOpenSearchMedia: (PostDto) -> Unit,
) {
    // Read once here so the remembered SessionStore below can be built from it.
    val context = LocalContext.current
    // Remembered with no keys, so one API instance serves the whole screen, shared by the channels
    // effect and every join click.
    val communityApi = remember { ApiFactory.create(SessionStore(context)) }
    // Coroutines launched from join clicks belong to this composition and are cancelled when the
    // screen leaves it.
    val communityScope = rememberCoroutineScope()
    // Starts on "search", so the first effect run loads nothing; any value other than "search",
    // "saved" or "channels" shows the stories list.
    val section = remember { mutableStateOf("search") }
    // The initial value must match a key in SearchTabs, here the first one.
    val searchTab = remember { mutableStateOf("people") }
    val query = remember { mutableStateOf("") }
    val publicCommunities = remember { mutableStateOf<List<CommunityDto>>(emptyList()) }
    // Null means no join is running; one shared value disables taps on every community row while
    // any single join is in flight.
    val joiningId = remember { mutableStateOf<Long?>(null) }
    // Null hides the error item; only a failed community load sets it.
    val communityError = remember { mutableStateOf<String?>(null) }
    val channelDialog = remember { mutableStateOf(false) }
    // System back always calls onBack, whatever section is open; it does not step back to the
    // search section first.
    BackHandler(onBack = onBack)
    // Keyed on the section value, so each switch cancels the running load and starts one for the
    // new section; switching back to a section loads again.
    LaunchedEffect(getSection(section)) {
        // "search" and the stories section have no branch, so they trigger no load here.
        when (getSection(section)) {
            "saved" -> onLoadSavedPosts()
            "channels" -> {
                // Requested before the community fetch, so channels load even when communities
                // fail.
                onLoadChannels("")
                // A non-successful response or a null body both become null and are treated as a
                // failure.
                val communities = try {
                    communityApi.discoverCommunities().takeIf { it.isSuccessful }?.body()
                } catch (e: CancellationException) {
                    // Rethrown so that a section switch, which cancels this effect, really stops
                    // it instead of being reported as a load error.
                    throw e
                } catch (_: Exception) {
                    null
                }
                // On success the list is replaced and any old error cleared; on failure the
                // previous list stays and the message is shown with it.
                if (communities != null) {
                    publicCommunities.value = communities
                    communityError.value = null
                } else {
                    communityError.value = "Не удалось загрузить сообщества"
                }
            }
        }
    }
    // The top bar offers "Новый канал" only in the channels section, where it opens the dialog
    // drawn after the Scaffold.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Обзор") },
                navigationIcon = { DiscoverBackButton(onBack)() },
                actions = {
                    if (getSection(section) == "channels") TextButton({ channelDialog.value = true }) { Text("Новый канал") }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The pills scroll sideways with 12dp edge padding and 8dp gaps; SectionPillRow gets
            // the section state itself.
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionPillRow(section)
            }
            // Reading section here makes the body recompose whenever a pill changes it.
            when (getSection(section)) {
                "search" -> {
                    // Every keystroke sends the full text, an empty string included, with no delay
                    // or minimum length applied here.
                    OutlinedTextField(
                        value = query.value,
                        onValueChange = { query.value = it; onGlobalSearch(it) },
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        singleLine = true,
                        label = { Text("Люди, чаты, сообщения, публикации") },
                    )
                    // The tab labels come from SearchTabs, and the chosen key is kept in
                    // searchTab.
                    LazyRow(content = TabsLazyRowContent(SearchTabs, searchTab))
                    // Shown only while the caller reports a global search in progress.
                    if (state.globalSearchLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
                    // Gets the whole search result together with the tab state and callbacks, so
                    // it can draw rows for the selected tab.
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        content = SearchResultsLazyContent(
                            state.globalSearch, searchTab, onOpenProfile, onOpenSearchMessage, onOpenComments,
                            onToggleBookmark, onOpenSearchMedia,
                        ),
                    )
                }
                "saved" -> LazyColumn(
                    Modifier.fillMaxSize(),
                    content = SavedPostsLazyContent(state.savedPosts, onOpenProfile, onOpenComments, onToggleBookmark, onOpenSearchMedia),
                )
                "channels" -> DiscoverScreenContent(
                    state.channels, onCreateCommunityChannel, communityError, publicCommunities, joiningId,
                    communityScope, communityApi, onOpenCommunity, onOpenChannel,
                )
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Stories without an author are dropped and authors are deduplicated by
                    // username, keeping the first, so the username keys stay unique; stories by a,
                    // a and b give two rows. A tap passes the username to onOpenStory.
                    items(state.stories.mapNotNull { it.author }.distinctBy { it.username }, key = { it.username }) { author ->
                        SearchUserRow(author, onOpenStory)
                    }
                }
            }
        }
    }
    // Drawn outside the Scaffold; closing it removes it from composition, so its typed values are
    // discarded.
    if (channelDialog.value) ChannelCreateDialog(onDismiss = { channelDialog.value = false }, onCreateChannel = onCreateChannel)
}

/**
 * Pairs of tab key and shown label; searchTab holds the key, never the label.
 */
private val SearchTabs = listOf("people" to "Люди", "messages" to "Сообщения", "posts" to "Публикации", "media" to "Медиа")

/** The new-channel form: address, title, description and privacy, sent through createChannel. */
@Composable
private fun ChannelCreateDialog(onDismiss: () -> Unit, onCreateChannel: (String, String, String, Boolean) -> Unit) {
    // These fields are remembered inside the dialog, so each opening starts empty.
    val slug = remember { mutableStateOf("") }
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val privateChannel = remember { mutableStateOf(false) }
    // Confirm passes slug, title, description and privacy in that order, which differs from the
    // field order, with no validation here, and closes the dialog at once whatever the result.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Новый канал") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Input is cut to 80 characters, so pasting 100 keeps the first 80.
                OutlinedTextField(title.value, { title.value = it.take(80) }, singleLine = true, label = { Text("Название") })
                // The "@" is only a visual prefix and is not part of the stored slug.
                OutlinedTextField(slug.value, DiscoverSlugUpdate(slug), singleLine = true, label = { Text("Адрес") }, prefix = { Text("@") })
                // Not single-line, so the description can span several lines.
                OutlinedTextField(description.value, DiscoverDescriptionUpdate(description), label = { Text("Описание") })
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(privateChannel.value, DiscoverPrivateChannelUpdate(privateChannel))
                    Text("Закрытый канал")
                }
            }
        },
        confirmButton = {
            TextButton({ onCreateChannel(slug.value, title.value, description.value, privateChannel.value); onDismiss() }) { Text("Создать") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Отмена") } },
    )
}

/**
 * Reading the value inside a composable subscribes that composable to later changes.
 */
internal fun getSection(section: MutableState<String>) = section.value
/**
 * Any string is accepted; one the screen does not know shows the stories list.
 */
internal fun setSection(section: MutableState<String>, value: String) { section.value = value }
internal fun setSearchTab(searchTab: MutableState<String>, value: String) { searchTab.value = value }
internal fun setSlug(slug: MutableState<String>, value: String) { slug.value = value }
internal fun setDescription(description: MutableState<String>, value: String) { description.value = value }
internal fun setPrivateChannel(privateChannel: MutableState<Boolean>, value: Boolean) { privateChannel.value = value }

/**
 * Each of these three wrappers builds the pill object named in its body from section and invokes
 * it with this item scope.
 */
@Composable
internal fun LazyItemScope.sectionPillItem1(section: MutableState<String>) = DiscoverSearchTabPill(section)(this)

@Composable
internal fun LazyItemScope.sectionPillItem2(section: MutableState<String>) = DiscoverSavedTabPill(section)(this)

@Composable
internal fun LazyItemScope.sectionPillItem3(section: MutableState<String>) = DiscoverChannelsTabPill(section)(this)

@Composable
internal fun DiscoverSectionPill(selected: Boolean, label: String, icon: ImageVector, onClick: () -> Unit) {
    // The icon has no content description, so accessibility services read only the label.
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) }, leadingIcon = { Icon(icon, null) })
}

/**
 * Delegates to CreateCommunityItem with the same callback.
 */
@Composable
internal fun CreateCommunityChannelItem(onCreateCommunityChannel: () -> Unit) = CreateCommunityItem(onCreateCommunityChannel)

@Composable
internal fun CommunityErrorItem(error: String) {
    // Uses the theme's error colour so load failures stand out from the list.
    Text(error, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
}

@Composable
internal fun EmptyDiscoverItem() {
    // Uses the muted onSurfaceVariant colour for the empty-state text.
    Text("Пока нечего показать", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** One public community: avatar, title, kind and members; a tap joins it and opens its chat. */
@Composable
internal fun CommunityItemContent(
    community: CommunityDto,
    joiningId: MutableState<Long?>,
    communityScope: CoroutineScope,
    communityApi: RalroNiaApi,
    onOpenCommunity: (ChatDto) -> Unit,
    communityError: MutableState<String?>,
) {
    // Clip comes before clickable, so the touch ripple stays inside the 22dp rounded shape.
    ListItem(
        headlineContent = { CommunityTitle(community) },
        supportingContent = { CommunitySubtitle(community) },
        leadingContent = { CommunityAvatar(community) },
        trailingContent = { CommunityJoinProgress(community, joiningId) },
        modifier = Modifier.clip(RoundedCornerShape(22.dp)).clickable(
            enabled = joiningId.value == null,
            onClick = JoinCommunityClick(community, communityScope, joiningId, communityApi, onOpenCommunity, communityError),
        ),
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}

@Composable
internal fun SearchUserRow(user: ChatPeerDto, onOpenProfile: (String) -> Unit) {
    // The title and avatar fall back to the username when display_name is blank; a tap passes the
    // username.
    ListItem(
        modifier = Modifier.clickable { onOpenProfile(user.username) },
        headlineContent = { Text(user.display_name.ifBlank { user.username }, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = { Text("@${user.username}", color = MaterialTheme.colorScheme.onSurfaceVariant) },
        leadingContent = { AvatarView(user.display_name.ifBlank { user.username }, user.avatar_url, 40.dp) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}

@Composable
internal fun SearchMessageRow(message: MessageDto, onClick: () -> Unit) {
    // The sender may be null; the headline then reads "Сообщение" and the avatar gets an empty
    // name.
    val sender = message.sender
    // The headline is one line and simply clipped, while the text keeps two lines ending in an
    // ellipsis.
    ListItem(
        modifier = Modifier.clickable(onClick = onClick),
        headlineContent = { Text(sender?.display_name?.ifBlank { sender.username } ?: "Сообщение", maxLines = 1) },
        supportingContent = { Text(message.text, maxLines = 2, overflow = TextOverflow.Ellipsis) },
        leadingContent = { AvatarView(sender?.display_name.orEmpty(), sender?.avatar_url, 36.dp) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}
