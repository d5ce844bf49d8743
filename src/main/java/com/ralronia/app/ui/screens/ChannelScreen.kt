/*
 * Shows the active channel with a header, its posts in id order, and a posting field for the
 * channel's owner. The display prefers the matching entry in state.channels over the open copy, so
 * the title, subscriber count, subscription and ownership follow that list. The draft text is
 * local to each channel id. Publishing goes through a ChannelPostSender built from the whole state
 * and the create callback, and the subscribe button gets its action from HomeScreenToggleChannel
 * with the same state.
 */
package com.ralronia.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.AppUiState
import com.ralronia.app.data.formatRelativeTime
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.icons.LynxIcons

/**
 * The open channel (state.activeChannel): its posts, newest last, the subscribe toggle
 * (HomeScreenToggleChannel) and, for the channel's owner, a field that posts through
 * ChannelPostSender.
 */
@Composable
fun ChannelScreen(
    state: AppUiState,
    onBack: () -> Unit,
    onToggleChannelSubscription: (Long) -> Unit,
    onCreateChannelPost: (Long, String) -> Unit,
) {
    // Without an active channel nothing is composed, not even the back handler.
    val channel = state.activeChannel ?: return
    // The list entry carries the subscription the toggle changed; the open copy keeps the old one.
    val current = state.channels.find { it.id == channel.id } ?: channel
    // Keyed on the channel id, so opening another channel starts with an empty draft.
    val draft = remember(channel.id) { mutableStateOf("") }
    // Rebuilt on every new state or callback, since the sender holds the state it was given.
    val send = remember(state, onCreateChannelPost) { ChannelPostSender(state, onCreateChannelPost) }
    // System back goes to the same onBack as the toolbar arrow.
    BackHandler(onBack = onBack)
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(current.title)
                        // The subscriber count comes from the list entry, so it follows the toggle
                        // like the button does.
                        Text("@${current.slug} • ${current.subscribers} подписчиков", style = MaterialTheme.typography.labelMedium)
                    }
                },
                navigationIcon = { LynxIconButton(onBack) { Icon(LynxIcons.Outlined.arrowBack, "Назад") } },
                actions = {
                    val toggle = HomeScreenToggleChannel(state, onToggleChannelSubscription)
                    if (current.subscribed_by_me) OutlinedButton(toggle) { Text("Отписаться") } else Button(toggle) { Text("Подписаться") }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The weight lets the list take the height left over by the composer row.
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A non-blank description is the first list item, above the posts.
                if (current.description.isNotBlank()) item { Text(current.description, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                // Sorted by ascending id, so the newest post (highest id) is at the bottom. Ids
                // are also the item keys, so each must be unique in the list.
                items(state.activeChannelPosts.sortedBy { it.id }, key = { it.id }) { post ->
                    Surface(shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surfaceContainerLow) {
                        Column(Modifier.fillMaxWidth().padding(12.dp)) {
                            Text(post.text)
                            // The time line is left out when formatRelativeTime returns a blank
                            // string.
                            formatRelativeTime(post.created_at).takeIf { it.isNotBlank() }?.let {
                                Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
            // Only the channel's owner sees the composer; others can only read.
            if (current.owned_by_me) {
                Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(draft.value, { draft.value = it }, Modifier.weight(1f), label = { Text("Публикация в канал") })
                    // Sends the draft as typed, without trimming, then clears it. The button stays
                    // disabled for empty or whitespace-only drafts.
                    Button({ send(draft.value); draft.value = "" }, Modifier.padding(start = 8.dp), enabled = draft.value.isNotBlank()) { Text("Опубликовать") }
                }
            }
        }
    }
}
