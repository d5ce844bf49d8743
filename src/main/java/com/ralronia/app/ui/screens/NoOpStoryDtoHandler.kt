/*
 * Shared callback of type (StoryDto) -> Unit that ignores the story passed in.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.StoryDto

internal object NoOpStoryDtoHandler : (StoryDto) -> Unit {
    override fun invoke(story: StoryDto) = Unit
}
