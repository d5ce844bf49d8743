/*
 * Click handler that marks one story as opened by writing its id into openedId.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.StoryDto

internal class StoryArchiveOpenAction(
    private val story: StoryDto,
    private val openedId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        openedId.value = story.id
    }
}
