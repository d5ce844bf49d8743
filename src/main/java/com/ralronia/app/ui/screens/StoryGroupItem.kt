/*
 * Draws one story-group entry: an avatar ring above a one-line, ellipsized title, all in a
 * 74dp-wide column. The list position is first mapped through items to an index into storyGroups.
 * Tapping the entry writes that index into the shared storyViewerGroupIndex state for the caller
 * to act on.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Composable item of the list
 *
 * @param scope LazyItemScope.
 */
@Composable
internal fun StoryGroupItem(
    scope: LazyItemScope,
    index: Int,
    items: List<Int>,
    storyGroups: List<StoryGroup>,
    storyViewerGroupIndex: MutableState<Int?>
) {
    scope.run {
        // items holds indices into storyGroups, so index 2 with items [5, 0, 3] selects
        // storyGroups[3]; either lookup throws if out of range.
        val groupIndex = items[index]
        val group = storyGroups[groupIndex]
        // The click stores groupIndex, the position in storyGroups, not the list index.
        Column(
            modifier = Modifier
                .width(74.dp)
                .clickable { storyViewerGroupIndex.value = groupIndex },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            StoryAvatarRing(group, Modifier.size(62.dp), 54.dp)
            Text(
                group.title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
