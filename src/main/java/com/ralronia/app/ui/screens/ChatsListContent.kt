package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatActivityDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatListPrefs
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.StoryUiPrefs
import com.ralronia.app.data.UserDto

internal class ChatsListContent(
    private val clean: String,
    private val searchResults: List<UserDto>,
    private val localMatches: List<ChatDto>,
    private val onOpenByUsername: (String) -> Unit,
    private val folder: MutableState<String>,
    private val hiddenStoryAuthors: MutableState<Set<String>>,
    private val storyPrefs: StoryUiPrefs,
    private val onToggleStoryHidden: (String) -> Unit,
    private val chatActivities: Map<Long, String>,
    private val activityUsers: Map<Long, Map<Long, ChatActivityDto>>,
    private val storyGroupsByUsername: Map<String, StoryGroup>,
    private val onOpenStory: (String) -> Unit,
    private val reactionNotices: List<NotificationDto>,
    private val onOpenReaction: (NotificationDto) -> Unit,
    private val myUserId: Long?,
    private val pinned: MutableState<Set<Long>>,
    private val archived: MutableState<Set<Long>>,
    private val muted: MutableState<Set<Long>>,
    private val manualUnread: MutableState<Set<Long>>,
    private val prefs: ChatListPrefs,
    private val onOpenChat: (ChatDto) -> Unit,
    private val pinnedOrder: MutableState<List<Long>>,
    private val context: Context,
    private val revealedChatId: MutableState<Long?>,
    private val removalTarget: MutableState<ChatDto?>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        with(scope) {
            // Результаты поиска по логину идут отдельным блоком над списком диалогов.
            if (clean.isNotBlank() && searchResults.isNotEmpty()) {
                item { SearchResultsHeader() }
                items(searchResults, key = { it.username }) { user ->
                    ChatsSearchResultItem(
                        user = user,
                        onOpen = { onOpenByUsername(user.username) },
                    )
                }
                item { SearchResultsDivider() }
            }
            // Скрытые авторы сторис показываются только в архиве и только без поиска.
            if (folder.value == "archive" && clean.isBlank() && hiddenStoryAuthors.value.isNotEmpty()) {
                item {
                    HiddenStoriesHeader(
                        authorIds = hiddenStoryAuthors.value,
                        prefs = storyPrefs,
                        onToggle = onToggleStoryHidden,
                    )
                }
            }
            if (localMatches.isEmpty() && clean.isBlank() &&
                (folder.value != "archive" || hiddenStoryAuthors.value.isEmpty())
            ) {
                item {
                    ChatsEmptyState(folder = folder.value)
                }
            }
            items(
                localMatches, key = { it.id }, contentType = { "chat" }
            ) { chat ->
                val isPinned = chat.id in pinned.value
                val isArchived = chat.id in archived.value
                val isMuted = chat.id in muted.value
                val isManuallyUnread = chat.id in manualUnread.value
                ChatRow(
                    chat = chat,
                    activity = chatActivities[chat.id],
                    usersActivity = activityUsers[chat.id] ?: emptyMap(),
                    story = chat.peerUsername?.let(storyGroupsByUsername::get),
                    onOpenStory = onOpenStory,
                    reactionNotices = reactionNotices,
                    onOpenReaction = onOpenReaction,
                    myUserId = myUserId,
                    pinned = isPinned,
                    archived = isArchived,
                    muted = isMuted,
                    manuallyUnread = isManuallyUnread,
                    context = context,
                    onClick = { onOpenChat(chat) },
                    onTogglePin = {
                        pinned.value = if (isPinned) pinned.value - chat.id else pinned.value + chat.id
                        pinnedOrder.value =
                            if (isPinned) pinnedOrder.value - chat.id else listOf(chat.id) + pinnedOrder.value
                    },
                    onToggleArchive = {
                        archived.value = if (isArchived) archived.value - chat.id else archived.value + chat.id
                    },
                    onToggleMute = {
                        muted.value = if (isMuted) muted.value - chat.id else muted.value + chat.id
                    },
                    onMarkUnread = {
                        manualUnread.value =
                            if (isManuallyUnread) manualUnread.value - chat.id else manualUnread.value + chat.id
                        prefs.manualUnread = manualUnread.value
                    },
                    onRemove = {
                        // Первое нажатие открывает кнопку удаления, второе — подтверждение.
                        if (revealedChatId.value == chat.id) {
                            revealedChatId.value = null
                            removalTarget.value = chat
                        } else {
                            revealedChatId.value = chat.id
                        }
                    },
                    removalPending = revealedChatId.value == chat.id,
                    onOpenRemovalConfirmation = { removalTarget.value = chat },
                )
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
        }
    }
}
