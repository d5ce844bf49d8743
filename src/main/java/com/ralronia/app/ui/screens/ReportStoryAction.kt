/*
 * Click handler that closes the menu and reports the story by id; unlike the archive handler, it
 * never calls a dismiss callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.StoryDto

internal class ReportMenuAction(
    private val onReportStory: (Long) -> Unit,
    private val story: StoryDto,
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        onReportStory(story.id)
    }
}
