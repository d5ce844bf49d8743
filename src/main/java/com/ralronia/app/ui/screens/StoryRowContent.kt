/*
 * Fills a horizontal story row: first a fixed add-story item, then one tappable column per story
 * group. Keys and content types come from StoryGroupKey and StoryContentType through wrappers over
 * the same list, so each item index resolves to storyGroups[index].
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class StoryRowContent(
    private val storyGroups: List<StoryGroup>,
    private val onAddStory: () -> Unit,
    private val onOpenStory: (String) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyRow: LazyListScope) {
        // The add item has its own block, so the index that the following items call passes to
        // itemContent starts at zero and maps straight into the list.
        LazyRow.item(
            content = AddStoryItem(onAddStory)
        )
        val list = storyGroups
        // Declared nullable so the key argument can be null, which leaves items unkeyed; here it
        // is always set, so StoryKeyFunction is used.
        val keyFunction: ((StoryGroup) -> Any)? = StoryGroupKey
        val onOpen = onOpenStory
        val contentTypeFunction = StoryContentType
        // Each group becomes a column 68dp wide with a 62dp avatar ring and a one-line title that
        // is cut with an ellipsis. A tap hands the group to StoryClickHandler with onOpenStory.
        LazyRow.items(
            count = list.size,
            key = if (keyFunction != null) StoryKeyFunction(keyFunction, list) else null,
            contentType = StoryContentTypeFunction(contentTypeFunction, list),
            itemContent = { index: Int ->
                val group = list[index]
                Column(
                    modifier = Modifier.width(68.dp).clickable(
                        onClick = StoryClickHandler(onOpen, group)
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    content = {
                        StoryAvatarRing(group, Modifier.size(62.dp))
                        Text(
                            group.title,
                            modifier = Modifier.padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 0.dp),
                            style = MaterialTheme.typography.labelSmall,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                )
            }
        )
    }
}
