/*
 * Shows the notification feed with filter chips, pull-to-refresh and swipe-to-hide rows. `items`
 * from the caller first lose every id in the hidden set persisted by SocialUiPrefs. What remains
 * is narrowed by the selected filter's type rules, and the result goes to NotificationsListContent
 * together with `prefs` and the same `hiddenState`. Because that state object is shared, a hide
 * made in the list and the "show hidden" chip here both change the filtering on the next
 * recomposition. The filter can be changed by tapping a chip or through lynxTabSwipe on the top
 * bar. SwipeNotification draws a single row that slides left to uncover a hide action.
 */
package com.ralronia.app.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.SocialUiPrefs
import com.ralronia.app.data.formatRelativeTime
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.lynxTabSwipe
import com.ralronia.app.ui.icons.LynxIcons
import kotlin.math.roundToInt

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(
    items: List<NotificationDto>,
    refreshing: Boolean = false,
    onRefresh: () -> Unit = {},
    onBack: () -> Unit,
    onProfile: (String) -> Unit,
    onAction: (NotificationDto) -> Unit = {},
) {
    // System back goes to the same `onBack` as the toolbar arrow.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    // Created once per composition of the screen, not on every recomposition.
    val prefs = remember { SocialUiPrefs(context) }
    // Read when the screen enters composition. Every later change updates both prefs and this set,
    // so the two stay in step.
    val hiddenState = remember { mutableStateOf(prefs.hiddenNotifications()) }
    // Delegates to the same state object that is passed to NotificationsListContent, so writes
    // here and there are seen by both.
    var hidden by hiddenState
    // Plain `remember`, so the selected filter resets to "all" if the screen is recreated.
    var filter by remember { mutableStateOf("all") }
    // Recomputed on each recomposition from the current `items` and the hidden ids.
    val visibleItems = items.filterNot { it.id in hidden }
    // The ids are matched in the `when` below and passed to lynxTabSwipe; the labels are shown
    // only on the chips.
    val filters = listOf("all" to "Все", "likes" to "Лайки", "comments" to "Комментарии", "follows" to "Подписки", "mentions" to "Упоминания")
    // The tests are substring matches, so one item can appear under several filters. For example,
    // type "comment_like" passes both "likes" and "comments". Any text containing "@" counts as a
    // mention, and an unknown filter id shows everything.
    val filteredItems = visibleItems.filter { item ->
        when (filter) {
            "likes" -> item.type.contains("like") || item.type.contains("reaction")
            "comments" -> item.type.contains("comment") || item.type.contains("reply")
            "follows" -> item.type == "follow" || item.type.contains("subscribe")
            "mentions" -> item.type.contains("mention") || item.text.contains("@")
            else -> true
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Уведомления") },
                modifier = Modifier.lynxTabSwipe(filters.map { it.first }, filter) { filter = it },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(LynxIcons.Default.ArrowBack, contentDescription = "Назад")
                    }
                },
            )
        },
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = onRefresh,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
            // The chip row, including "show hidden", appears while the feed has any notification,
            // even when every one of them is hidden.
            if (items.isNotEmpty()) {
                item("notification_filters") {
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        filters.forEach { (id, label) ->
                            FilterChip(
                                selected = filter == id,
                                onClick = { filter = id },
                                label = { Text(label) },
                            )
                        }
                        // This chip never shows as selected. It clears the persisted set first and
                        // then the local one, so every hidden item reappears at once.
                        FilterChip(
                            selected = false,
                            onClick = {
                                prefs.clearHiddenNotifications()
                                hidden = emptySet()
                            },
                            label = { Text("Показать скрытые") },
                            leadingIcon = { Icon(LynxIcons.Default.RestoreDelete, contentDescription = null, modifier = Modifier.size(16.dp)) },
                        )
                    }
                    Spacer(Modifier.size(8.dp))
                }
            }
            // With nothing visible, a loading placeholder shows during a refresh and the general
            // empty message otherwise; this also happens when every item is hidden. When items are
            // visible but the filter removes them all, a separate message points back to "All".
            if (visibleItems.isEmpty()) {
                if (refreshing) {
                    item("notifications_loading") {
                        ListCardPlaceholder(Modifier.fillParentMaxSize().padding(16.dp))
                    }
                } else {
                    item("notifications_empty") {
                        EmptyState("Уведомлений нет", "Подписки, лайки и публикации появятся здесь.", LynxIcons.Default.Notifications)
                    }
                }
            } else if (filteredItems.isEmpty()) {
                item("notifications_filtered_empty") {
                    EmptyState("В этой вкладке уведомлений нет", "Выберите другой фильтр или вернитесь к списку «Все».", LynxIcons.Default.Notifications)
                }
            }
            // Built with the filtered list, `prefs` and the shared hidden state, and then applied
            // to this LazyListScope so its rows follow the header items above.
            NotificationsListContent(filteredItems, onProfile, onAction, prefs, hiddenState)(this)
            }
        }
    }
}

@Composable
internal fun SwipeNotification(
    dto: NotificationDto,
    onArchive: () -> Unit,
    onProfile: (String) -> Unit,
    onAction: () -> Unit,
) {
    // Keyed on the notification id, so a slot reused for a different notification starts closed.
    var offset by remember(dto.id) { mutableFloatStateOf(0f) }
    // The drag limit in pixels. At density 3.0 it is 258 px.
    val actionWidth = with(LocalDensity.current) { 86.dp.toPx() }
    // Clamped to the range from -actionWidth to 0. Dragging right never moves the row past its
    // rest position, and dragging left stops at fully open.
    val dragState = rememberDraggableState { delta ->
        offset = (offset + delta).coerceIn(-actionWidth, 0f)
    }
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))) {
        // It sits under the row, so its click can only be reached in the strip that the sliding
        // row has uncovered.
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.errorContainer)
                .clickable { onArchive() }
                .padding(end = 24.dp),
            contentAlignment = Alignment.CenterEnd,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(LynxIcons.Default.DeleteOutline, contentDescription = null, tint = MaterialTheme.colorScheme.onErrorContainer)
                Text("Скрыть", color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.labelSmall)
            }
        }
        // Worked snap with actionWidth 258 px: the threshold is about -90 px, so releasing at -100
        // opens fully to -258, and releasing at -80 closes back to 0.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(offset.roundToInt(), 0) }
                .background(MaterialTheme.colorScheme.background)
                .draggable(
                    state = dragState,
                    orientation = Orientation.Horizontal,
                    // Snap open past 35% of the action width, otherwise close
                    onDragStopped = {
                        offset = if (offset < -actionWidth * 0.35f) -actionWidth else 0f
                    },
                )
                .clickable(onClick = onAction)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only tappable when there is an actor. A tap opens the profile only if that actor has
            // a username.
            Box(
                modifier = Modifier.clickable(enabled = dto.actor != null) { dto.actor?.username?.let(onProfile) },
            ) {
                val actor = dto.actor
                // A null or blank display_name falls back
                // to username, and then to "Lynx" if username is null.
                val actorName = if (actor == null) "Lynx" else actor.display_name?.takeIf { it.isNotBlank() } ?: actor.username ?: "Lynx"
                AvatarView(actorName, actor?.avatar_url, size = 46.dp)
            }
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                // Used only when the server text is blank; unknown types get the generic "New
                // notification".
                val fallbackText = when (dto.type) {
                    "post_comment" -> "Новый комментарий"
                    "follow" -> "Пользователь подписался на ваши обновления"
                    "comment_reply" -> "Ответили на ваш комментарий"
                    "post_reaction" -> "Новая реакция на публикацию"
                    "message_reaction" -> "Новая реакция на сообщение"
                    "comment_like" -> "Понравился ваш комментарий"
                    "post_like" -> "Новая отметка «Нравится»"
                    else -> "Новое уведомление"
                }
                val actorLabel = dto.actor?.username
                val displayText = dto.text.ifBlank { fallbackText }
                // Unread notifications are drawn in bold.
                Text(displayText, fontWeight = if (dto.read) FontWeight.Normal else FontWeight.Bold)
                val context = LocalContext.current
                // Only download links from the app's own site get an action button
                dto.action_url?.takeIf { it.startsWith("https://app-updates.example/downloads/") }?.let { actionUrl ->
                    TextButton(
                        onClick = {
                            runCatching {
                                // Wrapped in runCatching, so if starting the activity throws, for
                                // example because no app can open the link, nothing happens and
                                // nothing is shown.
                                val downloadIntent = Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl))
                                context.startActivity(downloadIntent)
                            }
                        },
                    ) {
                        // A blank label falls back to "Download update".
                        Text(dto.action_label.ifBlank { "Скачать обновление" })
                    }
                }
                // Shown only when the actor has a username, and tapping it opens that profile.
                actorLabel?.let {
                    Text(
                        "@$it",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.clickable { onProfile(it) },
                    )
                }
                // The time line is omitted when the formatter returns a blank string.
                formatRelativeTime(dto.created_at).takeIf { it.isNotBlank() }?.let { createdAt ->
                    Text(
                        createdAt,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
