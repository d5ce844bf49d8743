/*
 * Shows the peer's media as a filterable grid in a full-screen dialog, with every filter, menu and
 * dialog flag remembered in ChatPeerMediaScreen and passed to the menu, grid and calendar
 * builders. Each composition derives the distinct dates and the filtered list from media. The
 * grid, the calendar and the viewer all work on that derived data. A tile click stores the tile's
 * position in the filtered list, which opens ChatMediaViewer over that same list. The calendar's
 * row builders write dateFilter and close the calendar in one step.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.MessageDto
import com.ralronia.app.ui.components.LynxChatTopBar
import com.ralronia.app.ui.components.LynxDropdownMenu
import com.ralronia.app.ui.components.LynxFullScreenDialog
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.formatVoiceDuration
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.delay

/**
 * The peer's shared media, opened from the chat's info: a grid of the chat's photos and videos
 * (ChatPeerMediaGridContent) with the menu of ChatPeerMediaMenuContent (profile, mute, share the
 * contact, clear the history, zoom, a date filter, photos and videos shown); a tile opens
 * ChatMediaViewer, where an item is saved or shared.
 */
@Composable
internal fun ChatPeerMediaScreen(
    peerName: String,
    peerUsername: String,
    media: List<MessageDto>,
    muted: Boolean,
    onToggleMute: () -> Unit,
    onOpenProfile: () -> Unit,
    onClearHistory: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val menuOpen = remember { mutableStateOf(false) }
    // Grid column count starting at 3; it is handed to the menu content and the grid content, and
    // the grid reads it for GridCells.Fixed.
    val columns = remember { mutableIntStateOf(3) }
    val calendarOpen = remember { mutableStateOf(false) }
    val showPhotos = remember { mutableStateOf(true) }
    val showVideos = remember { mutableStateOf(true) }
    // A short-lived flag: the effect below clears it 300 ms after it turns true, and meanwhile the
    // grid is offset by 6dp.
    val shake = remember { mutableStateOf(false) }
    // null shows every date; otherwise only messages whose first 10 characters of created_at equal
    // this value pass.
    val dateFilter = remember { mutableStateOf<String?>(null) }
    // Position in filtered of the item open in the viewer, null while the viewer is closed.
    val viewerIndex = remember { mutableStateOf<Int?>(null) }
    // Keyed on shake, so setting it true starts the 300 ms timer. Resetting it to false reruns the
    // effect, which then does nothing.
    LaunchedEffect(shake.value) {
        if (shake.value) {
            delay(300)
            shake.value = false
        }
    }
    // The first 10 characters of each created_at, in media order with duplicates dropped; messages
    // without created_at add no date.
    val dates = media.mapNotNull { it.created_at?.take(10) }.distinct()
    // A photo passes on showPhotos and every other kind on showVideos. Once a date is picked, a
    // message without created_at never passes.
    val filtered = media.filter {
        (if (it.kind == "photo") showPhotos.value else showVideos.value) &&
            (dateFilter.value == null || it.created_at?.take(10) == dateFilter.value)
    }
    LynxFullScreenDialog(onDismiss) {
        Column(Modifier.fillMaxSize()) {
            LynxChatTopBar(
                title = { Text(peerName, fontWeight = FontWeight.SemiBold, maxLines = 1) },
                navigationIcon = {
                    LynxIconButton(onDismiss) { Icon(LynxIcons.Default.arrowBack, LynxLocale.tr("Назад", "Back")) }
                },
                actions = {
                    Box {
                        LynxIconButton(ChatPeerMediaOpenMenuAction(menuOpen)) {
                            Icon(LynxIcons.Default.MoreVert, LynxLocale.tr("Меню", "Menu"))
                        }
                        LynxDropdownMenu(menuOpen.value, ChatPeerMediaCloseMenuAction(menuOpen)) {
                            with(
                                ChatPeerMediaMenuContent(
                                    onOpenProfile, muted, onToggleMute, peerUsername, onClearHistory, menuOpen, context,
                                    columns, calendarOpen, showPhotos, showVideos, shake,
                                ),
                            ) { Content() }
                        }
                    }
                },
            )
            // An empty result, whether from no media or from the filters, replaces the grid with a
            // text, so the shake offset has nothing to move then.
            if (filtered.isEmpty()) {
                Text(LynxLocale.tr("Нет медиа", "No media"), Modifier.padding(24.dp).align(Alignment.CenterHorizontally))
            } else {
                // A tap on the last media type shown shakes the grid instead of hiding it.
                LazyVerticalGrid(
                    GridCells.Fixed(columns.intValue),
                    Modifier.weight(1f).fillMaxWidth().offset(x = if (shake.value) 6.dp else 0.dp).testTag("peer_media"),
                ) {
                    // The tapped message's position in filtered becomes the viewer's start index.
                    ChatPeerMediaGridContent(filtered, columns) { viewerIndex.value = filtered.indexOf(it) }(this)
                }
            }
        }
    }
    // The calendar has no confirm button; it closes on dismiss or when a row handler sets
    // calendarOpen to false.
    if (calendarOpen.value) {
        AlertDialog(
            onDismissRequest = { calendarOpen.value = false },
            confirmButton = {},
            title = { Text(LynxLocale.tr("Календарь", "Calendar")) },
            text = { LazyColumn { ChatPeerMediaContent(dates, dateFilter, calendarOpen)(this) } },
        )
    }
    // The viewer gets filtered, so its indices match the tile positions. If the filters change
    // while it is open, the viewer clamps its own index to the new list.
    viewerIndex.value?.let { start -> ChatMediaViewer(filtered, start) { viewerIndex.value = null } }
}

/** The calendar's first row: every date. */
internal fun ChatPeerMediaFilterHeader(
    dateFilter: MutableState<String?>,
    calendarOpen: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit = {
    ChatPeerMediaDateRow(LynxLocale.tr("Все даты", "All dates"), dateFilter.value == null) {
        // Clearing the filter and closing the calendar happen in the same click.
        dateFilter.value = null
        calendarOpen.value = false
    }
}

/** The calendar's date rows: a tap shows that day's media only. */
internal fun ChatPeerMediaDateItems(
    dates: List<String>,
    dateFilter: MutableState<String?>,
    calendarOpen: MutableState<Boolean>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val date = dates[index]
    ChatPeerMediaDateRow(date, dateFilter.value == date) {
        // Picking the selected date again keeps it; only the all-dates row returns to no filter.
        dateFilter.value = date
        calendarOpen.value = false
    }
}

@Composable
private fun ChatPeerMediaDateRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // The selected row is marked by a check prefix on its label.
    Text(
        (if (selected) "✓  " else "") + label,
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp),
    )
}

/**
 * Keys tiles by message id, so lazy keys stay unique only as long as the ids are.
 */
internal val chatPeerMediaKey: (MessageDto) -> Any = { it.id }

internal fun chatPeerMediaSetMenuOpen(menuOpen: MutableState<Boolean>, value: Boolean) {
    menuOpen.value = value
}

/** A video tile: no frame is decoded, a play mark stands on the dark tile. */
@Composable
internal fun VideoThumb(url: String) {
    // Only the dark tile and the play icon are drawn; url does not affect the tile.
    Box(Modifier.fillMaxSize().background(Color.DarkGray), contentAlignment = Alignment.Center) {
        Icon(LynxIcons.Default.PlayArrow, LynxLocale.tr("Видео", "Video"), Modifier.size(28.dp), tint = Color.White)
    }
}

/** A duration in milliseconds as m:ss. */
internal fun formatVoicePlayerTime(ms: Int): String = formatVoiceDuration(ms)
