/*
 * Invoking it passes the opened-story state and the held story's id to storyOpened.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.StoryDto

// 点击故事合集封面时，将该故事设为当前打开的故事。
internal class StoryCoverOpen(
    private val cover: StoryDto,
    private val openedStory: MutableState<Long>
) : Function0<Unit> {
    override fun invoke(){
        storyOpened(openedStory, cover.id)
    }
}
