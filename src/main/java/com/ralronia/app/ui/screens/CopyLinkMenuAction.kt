/*
 * Click handler that closes the story menu and then copies a link built from the story's id
 * through copyStoryLink.
 */
package com.ralronia.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.StoryDto

internal class CopyLinkMenuAction(
    private val context: Context,
    private val story: StoryDto,
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        copyStoryLink(context, story.id)
    }
}
