/*
 * Draws the story at index i as a StoryArchiveTile. Opening the tile writes the story's id into
 * openedId. Managing it clears error and puts the story into management. New action objects bound
 * to that story are built on each composition.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.StoryDto

internal class StoryArchiveItemContent(
    private val items: List<StoryDto>,
    private val openedId: MutableState<Long?>,
    private val error: MutableState<String?>,
    private val management: MutableState<StoryDto?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val story = items[i]
        StoryArchiveTile(
            story = story,
            onOpen = StoryArchiveOpenAction(story, openedId),
            onManage = StoryArchiveManageAction(story, error, management),
        )
    }
}
