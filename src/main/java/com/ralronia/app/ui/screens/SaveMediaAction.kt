/*
 * Click handler that closes the menu, then hands the context and the whole story, not just its id,
 * to saveStoryMedia.
 */
package com.ralronia.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.StoryDto

internal class SaveMediaMenuAction(
    private val context: Context,
    private val story: StoryDto,
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        saveStoryMedia(context, story)
    }
}
