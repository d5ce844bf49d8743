/*
 * Draws the feed tile for the user's own story: a fixed-width column holding either the user's
 * story ring with a small add badge or a plain add button, then a one-line label. Taps do not
 * navigate directly; they write into the caller-owned MutableState holders, and the enclosing
 * screen reacts when those values change. ownStoryGroupIndex chooses the branch, and a negative
 * value means the user has no story group.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.FeedStoryItemContent(
    ownStoryGroupIndex: Int,
    storyGroups: List<StoryGroup>,
    storyViewerGroupIndex: MutableState<Int?>,
    createStoryOpen: MutableState<Boolean>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.width(74.dp)
    ) {
        // A non-negative index must be below storyGroups.size, or the lookup on the next line
        // throws. A value such as -1 falls through to the plain add button.
        if (ownStoryGroupIndex >= 0) {
            val group = storyGroups[ownStoryGroupIndex]
            Box(
                modifier = Modifier.size(64.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The 62dp ring sits at the top-left of a 64dp box, leaving 2dp on the right and
                // bottom, so the badge aligned BottomEnd overlaps the ring's edge.
                StoryAvatarRing(
                    group = group,
                    modifier = Modifier
                        .size(62.dp)
                        .clickable {
                            // Tapping the ring opens the story viewer at the user's own group.
                            storyViewerGroupIndex.value = ownStoryGroupIndex
                        },
                    avatarSize = 54.dp
                )
                // The badge is declared after the ring, so it draws on top and its own click
                // handler takes taps inside its 23dp area. Those taps open story creation instead
                // of the viewer.
                Surface(
                    modifier = Modifier
                        .size(23.dp)
                        .align(Alignment.BottomEnd)
                        .clickable { createStoryOpen.value = true },
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primary,
                    tonalElevation = 3.dp
                ) {
                    Icon(
                        Icons.Default.Add,
                        null,
                        tint = MaterialTheme.colorScheme.onPrimary,
                        modifier = Modifier.padding(3.dp)
                    )
                }
            }
        } else {
            // With no story group, the whole circle opens story creation.
            Surface(
                modifier = Modifier
                    .size(62.dp)
                    .clickable {
                        createStoryOpen.value = true
                    },
                shape = CircleShape,
                color = MaterialTheme.colorScheme.primaryContainer
            ) {
                // Padding of 20dp on each side leaves a 22dp icon inside the 62dp circle.
                Icon(
                    Icons.Default.Add,
                    null,
                    tint = MaterialTheme.colorScheme.onPrimaryContainer,
                    modifier = Modifier.padding(20.dp)
                )
            }
        }
        // Both branches share this label, which is cut to one line and ellipsized to fit the 74dp
        // column.
        Text(
            text = "Ваша история",
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
