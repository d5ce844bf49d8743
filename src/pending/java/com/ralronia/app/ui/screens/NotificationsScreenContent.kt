/*
 * Renders the notifications tab as a row of filter chips above a swipeable list of notifications.
 * The selected filter key lives in filterState, which the chips and the horizontal tab-swipe
 * gesture both write to. The caller supplies the already-filtered list, while chip counts come
 * from visibleItems. Each list row is dropped if its id is in hiddenState or its type is turned
 * off in prefs. Swiping a row in either direction adds its id to hiddenState and passes the
 * notification to onAction.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.SocialUiPrefs
import com.ralronia.app.ui.components.lynxTabSwipe

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BoxScope.NotificationsScreenContent(
    filters: List<Pair<String, String>>,
    filterState: MutableState<String>,
    filtered: List<NotificationDto>,
    refreshing: Boolean,
    visibleItems: List<NotificationDto>,
    onProfile: (String) -> Unit,
    onAction: (NotificationDto) -> Unit,
    prefs: SocialUiPrefs,
    hiddenState: MutableState<Set<Long>>,
) {
    // The tab-swipe modifier gets the filter keys in chip order plus the current key, and its
    // callback stores the key it reports as the new filter.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .lynxTabSwipe(
                filters.map { it.first },
                filterState.value,
            ) {
                filterState.value = it
            },
    ) {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips are keyed by filter key, so the keys in filters must be unique.
            items(filters, key = { it.first }) { (key, label) ->
                val selected = key == filterState.value
                // Counts come from visibleItems rather than filtered, so every chip keeps its
                // badge whichever filter is selected. For example, three "follow" items give a
                // follow chip labelled "$label 3". The "all" chip and any type with zero matches
                // show the bare label.
                val count = if (key != "all") visibleItems.count { it.type == key } else 0
                FilterChip(
                    selected = selected,
                    onClick = { filterState.value = key },
                    label = { Text(if (count > 0) "$label $count" else label) },
                )
            }
        }
        // The empty-state message is shown only once refreshing is false. While a reload is
        // running, an empty list is drawn instead.
        if (filtered.isEmpty() && !refreshing) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Уведомлений пока нет", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Rows are keyed by notification id, so each remembered swipe state stays with its
                // own notification when the list changes.
                items(filtered, key = { it.id }) { n ->
                    if (n.id in hiddenState.value) return@items
                    // Filtered-out rows still take a lazy item slot but emit no content, so they
                    // take no space on screen.
                    if (n.type == "comment" && !prefs.feedShowComments) return@items
                    if (n.type == "mention_comment" && !prefs.feedShowMentions) return@items
                    if (n.type == "follow" && !prefs.feedShowFollow) return@items
                    // Only a full swipe in either direction is accepted. It hides the row and
                    // calls onAction, then returns true so the box settles dismissed. Any other
                    // target value is refused, and the row snaps back.
                    val dismissState = rememberSwipeToDismissBoxState(
                        confirmValueChange = { value ->
                            if (value == SwipeToDismissBoxValue.EndToStart || value == SwipeToDismissBoxValue.StartToEnd) {
                                // Assigning a new set, rather than changing the old one, is what
                                // lets the state notice the change. On the next recomposition the
                                // id check above skips this row.
                                hiddenState.value = hiddenState.value + n.id
                                onAction(n)
                                true
                            } else {
                                false
                            }
                        },
                    )
                    SwipeToDismissBox(
                        state = dismissState,
                        enableDismissFromStartToEnd = true,
                        enableDismissFromEndToStart = true,
                        backgroundContent = {
                            val dir = dismissState.dismissDirection
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .background(MaterialTheme.colorScheme.surfaceVariant)
                                    .padding(horizontal = 16.dp),
                                contentAlignment = when (dir) {
                                    // The label sits on the side the row is being dragged from,
                                    // and it falls back to the start edge while no swipe is in
                                    // progress.
                                    SwipeToDismissBoxValue.StartToEnd -> Alignment.CenterStart
                                    SwipeToDismissBoxValue.EndToStart -> Alignment.CenterEnd
                                    else -> Alignment.CenterStart
                                },
                            ) {
                                Text("Удалить", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        },
                    ) {
                        Box(modifier = Modifier.fillMaxWidth()) {
                            // Taps inside the row go to the same onProfile and onAction callbacks
                            // the screen was given.
                            NotificationRow(n, onProfile, onAction)
                        }
                    }
                }
            }
        }
    }
}
