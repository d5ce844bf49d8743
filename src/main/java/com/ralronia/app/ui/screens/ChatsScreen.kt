/*
 * The chats tab draws a header, a search field, folder pills, and a pull-to-refresh list of
 * stories and chats, plus a confirmation dialog for deleting a chat. The pinned, archived, muted,
 * manual-unread, hidden and pin-order sets are read once from ChatListPrefs into Compose state. On
 * every recomposition the visible list is derived from them: it is filtered by folder and query,
 * then sorted with pinned chats first. ChatsListContent builds the list body and receives those
 * state holders, and ChatRow draws each chat. Setting removalTarget opens the dialog, whose
 * confirm button runs a RemoveChatAction built around onManageChat.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatActivityDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatListPrefs
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.StoryDto
import com.ralronia.app.data.StoryUiPrefs
import com.ralronia.app.data.UserDto
import com.ralronia.app.data.callEventText
import com.ralronia.app.data.chatActivityLabel

/**
 * The chats tab: folder pills (all, personal, groups, channels, unread, archive), a search by login,
 * the chat list with local pin, mute, archive and mark-unread (ChatListPrefs), removal of a chat for
 * me, and pull to refresh.
 */
@Composable
fun ChatsScreen(
    chats: List<ChatDto>,
    search: List<UserDto>,
    activities: Map<Long, String>,
    meId: Long?,
    onOpen: (ChatDto) -> Unit,
    onNewByUsername: (String) -> Unit,
    onSearch: (String) -> Unit,
    onClearSearch: () -> Unit,
    onNewMessage: () -> Unit,
    onHideStory: (String) -> Unit,
    activityUsers: Map<Long, Map<Long, ChatActivityDto>>,
    notifications: List<NotificationDto>,
    onOpenNotification: (NotificationDto) -> Unit,
    stories: List<StoryDto>,
    onOpenStory: (String) -> Unit,
    onCreateStory: () -> Unit,
    onRefresh: () -> Unit,
    refreshing: Boolean,
    onManageChat: (Long, Boolean, (Boolean) -> Unit) -> Unit,
) {
    val context = LocalContext.current
    // Both prefs stores are remembered, so each is created once while the screen stays in
    // composition rather than on every recomposition.
    val prefs = remember { ChatListPrefs(context) }
    val storyPrefs = remember { StoryUiPrefs(context) }
    val folder = remember { chatsScreenFolderState() }
    val query = remember { chatsScreenQueryState() }
    // The six local sets are read from storage only on first composition. After that, the Compose
    // state is what the screen reads, so anything that changes the sets must write these holders
    // for the list to update.
    val pinned = remember { mutableStateOf(prefs.pinned()) }
    val archived = remember { mutableStateOf(prefs.archived()) }
    val muted = remember { mutableStateOf(prefs.muted()) }
    val manualUnread = remember { mutableStateOf(prefs.manualUnread()) }
    val hiddenChats = remember { mutableStateOf(prefs.hiddenChats()) }
    val pinnedOrder = remember { mutableStateOf(prefs.pinnedOrder()) }
    val hiddenStoryAuthors = remember { mutableStateOf(storyPrefs.hiddenAuthors()) }
    val revealedChatId = remember { mutableStateOf<Long?>(null) }
    val removalTarget = remember { mutableStateOf<ChatDto?>(null) }
    val removing = remember { mutableStateOf(false) }
    val removalFailed = remember { mutableStateOf(false) }
    val removeFromList = remember { mutableStateOf(true) }
    // Local lists are written back to ChatListPrefs whenever they change.
    LaunchedEffect(pinned.value, archived.value, muted.value) {
        prefs.setPinned(pinned.value)
        prefs.setArchived(archived.value)
        prefs.setMuted(muted.value)
    }
    // The search is keyed on the trimmed text. Typing "ab " after "ab" keeps the same key, so the
    // effect below does not restart and no second search is sent.
    val clean = query.value.trim()
    // A blank query clears the server results. Any other query asks the server for logins matching
    // it. The effect is cancelled and restarted whenever the trimmed text changes.
    LaunchedEffect(clean) { if (clean.isBlank()) onClearSearch() else onSearch(clean) }
    val order = pinnedOrder.value
    // Hidden chats are dropped first, then chats outside the current folder, then chats whose
    // title or login does not contain the query, ignoring case. Pinned chats sort by their place
    // in pinnedOrder. A pinned chat missing from that order goes right after the ordered ones, and
    // unpinned chats get Int.MAX_VALUE. With order [7, 3] and pinned {3, 7, 9}, chat 7 gets 0,
    // chat 3 gets 1 and chat 9 gets 2. The result is 7, 3, 9, then the rest, which keep their
    // incoming order because sortedBy is stable.
    val localMatches = chats
        .filter { it.id !in hiddenChats.value }
        .filter { chat -> chatInFolder(chat, folder.value, archived.value, manualUnread.value) }
        .filter { clean.isBlank() || chatTitle(it).contains(clean, true) || chat_username(it).contains(clean, true) }
        .sortedBy { if (it.id in pinned.value) order.indexOf(it.id).let { i -> if (i < 0) order.size else i } else Int.MAX_VALUE }
    // Stories are grouped by author login, and stories whose author has a blank or missing login
    // are dropped. Each group takes its display name and avatar from its first story.
    val storyGroups = stories.groupBy { it.author?.username.orEmpty() }
        .filterKeys { it.isNotBlank() }
        .mapValues { (username, items) ->
            StoryGroup(username, items.first().author?.display_name.orEmpty(), items.first().author?.avatar_url.orEmpty(), items)
        }
    // Only unread notices of type "message_reaction" are kept; ChatRow shows a heart for the first
    // one aimed at each chat.
    val reactionNotices = notifications.filter { !it.read && it.type == "message_reaction" }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(LynxLocale.tr("Чаты", "Chats"), style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            TextButton(onClick = onNewMessage) { Text(LynxLocale.tr("Новое сообщение", "New message")) }
        }
        // The keyboard's search action sends the current trimmed query again. This lets the user
        // repeat a search whose text has not changed, which the keyed effect above would not do.
        OutlinedTextField(
            value = query.value,
            onValueChange = QueryChange(query),
            singleLine = true,
            placeholder = { Text(LynxLocale.tr("Поиск", "Search")) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { if (clean.isNotBlank()) onSearch(clean) }),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        )
        Row(Modifier.padding(horizontal = 10.dp, vertical = 4.dp)) { FolderRow(folder) }
        // The refresh indicator follows the refreshing flag supplied by the caller. A pull only
        // calls onRefresh and leaves loading to it.
        PullToRefreshBox(isRefreshing = refreshing, onRefresh = onRefresh, modifier = Modifier.weight(1f)) {
            LazyColumn(Modifier.fillMaxSize()) {
                item { LazyRow(content = StoryRowContent(buildStoryGroups(stories, emptySet()), onCreateStory, onOpenStory)) }
                // ChatsListContent returns an extension on the list scope, and it is applied to
                // this LazyColumn's scope right away.
                ChatsListContent(
                    clean, search, localMatches, onNewByUsername, folder, hiddenStoryAuthors, storyPrefs,
                    { username ->
                        onHideStory(username)
                        // After the caller is told, the author's hidden flag is cleared in
                        // StoryUiPrefs. The hidden set is then read back so the hidden-stories
                        // header recomposes without that author.
                        storyPrefs.setHidden(username, false)
                        hiddenStoryAuthors.value = storyPrefs.hiddenAuthors()
                    },
                    activities, activityUsers, storyGroups, onOpenStory, reactionNotices, onOpenNotification, meId,
                    pinned, archived, muted, manualUnread, prefs, onOpen, pinnedOrder, context, revealedChatId,
                    removalTarget,
                )(this)
            }
        }
    }
    // The dialog exists only while a chat is marked for removal. Clearing removalTarget, by
    // cancelling or after a removal, takes it away.
    removalTarget.value?.let { target ->
        val remove = remember(target.id) {
            RemoveChatAction(
                onManageChat, target, removing, removalFailed, removeFromList, prefs, removalTarget, hiddenChats,
                manualUnread,
            )
        }
        AlertDialog(
            onDismissRequest = { if (!removing.value) removalTarget.value = null },
            title = { Text(LynxLocale.tr("Удалить чат?", "Delete chat?")) },
            text = {
                Column {
                    Text(chatTitle(target))
                    // The failure line shows whenever removalFailed is set, under the chat's
                    // title.
                    if (removalFailed.value) Text(LynxLocale.tr("Не удалось удалить чат", "Could not delete the chat"))
                }
            },
            confirmButton = {
                TextButton(onClick = remove, enabled = !removing.value) { Text(LynxLocale.tr("Удалить", "Delete")) }
            },
            dismissButton = {
                TextButton(onClick = { removalTarget.value = null }) { Text(LynxLocale.tr("Отмена", "Cancel")) }
            },
        )
    }
}

/** A community shows its title, a direct chat its peer's display name, then the login. */
internal fun chatTitle(chat: ChatDto): String =
    chat.title.ifBlank { chat.peer?.display_name.orEmpty() }.ifBlank { chat.peer?.username.orEmpty() }

/**
 * The chat's own login is used first, then the direct peer's login, else an empty string. The
 * search filter matches against this value.
 */
private fun chat_username(chat: ChatDto): String = chat.username.ifBlank { chat.peer?.username.orEmpty() }

/** The login of a direct chat's peer, used to find the peer's stories. */
internal val ChatDto.peerUsername: String? get() = peer?.username?.takeIf { !isCommunity && it.isNotBlank() }

/**
 * Reads and writes go straight to ChatListPrefs on each access; the property holds no copy of its
 * own.
 */
internal var ChatListPrefs.manualUnread: Set<Long>
    get() = manualUnread()
    set(value) = setManualUnread(value)

/**
 * Same pass-through as manualUnread, for the set of chats removed from the list.
 */
internal var ChatListPrefs.hiddenChats: Set<Long>
    get() = hiddenChats()
    set(value) = setHiddenChats(value)

/** Archived chats show only in the archive folder; the others sort by kind or unread state. */
private fun chatInFolder(chat: ChatDto, folder: String, archived: Set<Long>, manualUnread: Set<Long>): Boolean =
    when (folder) {
        "archive" -> chat.id in archived
        else -> chat.id !in archived && when (folder) {
            "personal" -> !chat.isCommunity
            "groups" -> chat.isCommunity && chat.kind != "channel"
            "channels" -> chat.kind == "channel"
            "unread" -> chat.unread_count > 0 || chat.id in manualUnread
            else -> true
        }
    }

@Composable
internal fun FolderPill(label: String, selected: Boolean, onClick: () -> Unit) {
    // A plain selectable chip; the caller decides which folder is selected and what a tap does.
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) })
}

@Composable
internal fun SearchResultsHeader() {
    Text(
        LynxLocale.tr("Пользователи", "People"),
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

@Composable
internal fun SearchResultsDivider() {
    HorizontalDivider(Modifier.padding(vertical = 4.dp))
}

@Composable
internal fun ChatsSearchResultItem(user: UserDto, onOpen: () -> Unit) {
    TextButton(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth()) {
            // The display name is shown first, falling back to the login when it is blank. The
            // login follows on a smaller line with an "@" prefix.
            Text(user.display_name.ifBlank { user.username }, fontWeight = FontWeight.SemiBold)
            Text("@${user.username}", style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun ChatsEmptyState(folder: String) {
    // The archive folder gets its own empty message; every other folder shares one.
    Text(
        if (folder == "archive") LynxLocale.tr("Архив пуст", "The archive is empty")
        else LynxLocale.tr("Чатов пока нет", "No chats yet"),
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** Authors whose stories are hidden; a tap shows that author's stories again. */
@Composable
internal fun HiddenStoriesHeader(authorIds: Set<String>, prefs: StoryUiPrefs, onToggle: (String) -> Unit) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(LynxLocale.tr("Скрытые истории", "Hidden stories"), style = MaterialTheme.typography.labelLarge)
        // Authors are sorted, so the buttons keep a stable order whatever order the set is stored
        // in.
        authorIds.sorted().forEach { author ->
            TextButton(onClick = { onToggle(author) }) { Text("@$author") }
        }
    }
}

/**
 * One chat: title, last message or the current activity, unread badge, and a long-press menu with
 * pin, archive, mute, mark unread and delete.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LazyItemScope.ChatRow(
    chat: ChatDto,
    activity: String?,
    usersActivity: Map<Long, ChatActivityDto>,
    story: StoryGroup?,
    onOpenStory: (String) -> Unit,
    reactionNotices: List<NotificationDto>,
    onOpenReaction: (NotificationDto) -> Unit,
    myUserId: Long?,
    pinned: Boolean,
    archived: Boolean,
    muted: Boolean,
    manuallyUnread: Boolean,
    context: Context,
    onClick: () -> Unit,
    onTogglePin: () -> Unit,
    onToggleArchive: () -> Unit,
    onToggleMute: () -> Unit,
    onMarkUnread: () -> Unit,
    onRemove: () -> Unit,
    removalPending: Boolean,
    onOpenRemovalConfirmation: () -> Unit,
) {
    // Each row remembers its own menu flag, so opening one row's menu leaves the others closed.
    var menuOpen by remember { mutableStateOf(false) }
    val last = chat.last_message
    // The per-user activity label wins if it is not empty. Otherwise the chat-level text from the
    // activities map is used, and null means nobody is active.
    val activityText = chatActivityLabel(usersActivity.values.toList(), chat.isCommunity).ifEmpty { null } ?: activity
    // The preview falls back in this order: activity text; for a call, its event line, outgoing
    // when the sender is me and without duration; the message text if not blank; the raw message
    // kind; and an empty string when there is no last message.
    val preview = activityText ?: last?.let {
        if (it.kind == "call") callEventText(it, outgoing = it.sender_id == myUserId, includeDuration = false) else if (it.text.isNotBlank()) it.text else it.kind
    }.orEmpty()
    // Only the first matching unread reaction notice for this chat gets a heart button.
    val reaction = reactionNotices.firstOrNull { it.target_chat_id == chat.id }
    // A tap opens the chat. A long press opens the row menu instead, which is why
    // combinedClickable is used rather than clickable.
    Row(
        Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = { menuOpen = true })
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(Modifier.weight(1f)) {
            // Pinned chats get a pin in front of the title and muted chats a bell after it, on one
            // line with an ellipsis.
            Text(
                (if (pinned) "📌 " else "") + chatTitle(chat) + (if (muted) " 🔕" else ""),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(preview, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
        }
        story?.let { TextButton(onClick = { onOpenStory(it.username) }) { Text("●") } }
        reaction?.let { TextButton(onClick = { onOpenReaction(it) }) { Text("♥") } }
        // The badge shows when the server reports unread messages or the chat is marked unread
        // locally. A count of 5 shows "5"; a count of 0 with a manual mark shows an empty badge.
        if (chat.unread_count > 0 || manuallyUnread) {
            Badge { Text(if (chat.unread_count > 0) chat.unread_count.toString() else "") }
        }
        // This button appears only while this chat is waiting for removal, and it reopens the
        // confirmation dialog.
        if (removalPending) {
            TextButton(onClick = onOpenRemovalConfirmation) { Text(LynxLocale.tr("Удалить", "Delete")) }
        }
        // Each item closes the menu before running its callback, so the menu is gone even if the
        // callback changes the list.
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            DropdownMenuItem(
                text = { Text(if (pinned) LynxLocale.tr("Открепить", "Unpin") else LynxLocale.tr("Закрепить", "Pin")) },
                onClick = { menuOpen = false; onTogglePin() },
            )
            DropdownMenuItem(
                text = { Text(if (archived) LynxLocale.tr("Из архива", "Unarchive") else LynxLocale.tr("В архив", "Archive")) },
                onClick = { menuOpen = false; onToggleArchive() },
            )
            DropdownMenuItem(
                text = { Text(if (muted) LynxLocale.tr("Включить звук", "Unmute") else LynxLocale.tr("Без звука", "Mute")) },
                onClick = { menuOpen = false; onToggleMute() },
            )
            DropdownMenuItem(
                text = { Text(if (manuallyUnread) LynxLocale.tr("Прочитано", "Mark read") else LynxLocale.tr("Непрочитано", "Mark unread")) },
                onClick = { menuOpen = false; onMarkUnread() },
            )
            DropdownMenuItem(
                text = { Text(LynxLocale.tr("Удалить", "Delete")) },
                onClick = { menuOpen = false; onRemove() },
            )
        }
    }
}
