/*
 * Deletes one story on the server when invoked, and reports progress and errors through shared
 * Compose state. Busy is set and any old error is cleared before the request starts in the given
 * scope. On success the story is removed from the local list, the confirmation closes and a reload
 * is requested. A failed response or an exception keeps the confirmation open and shows a message.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DeleteStoryAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val api: RalroNiaApi,
    private val story: StoryDto,
    private val onReload: () -> Unit,
    private val stories: MutableState<List<StoryDto>>,
    private val deleteConfirm: MutableState<StoryDto?>,
) : () -> Unit {
    override fun invoke() {
        busy.value = true
        error.value = null
        scope.launch {
            try {
                val response = api.deleteStory(story.id)
                if (response.isSuccessful) {
                    // Drop the deleted story from the local list before reloading
                    stories.value = stories.value.filter { it.id != story.id }
                    deleteConfirm.value = null
                    onReload()
                } else {
                    error.value = "Не удалось удалить историю"
                }
            } catch (_: Exception) {
                error.value = "Нет соединения с сервером"
            } finally {
                // Reached on every outcome, so busy is always reset.
                busy.value = false
            }
        }
    }
}
