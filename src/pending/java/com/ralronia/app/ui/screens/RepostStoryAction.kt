/*
 * Sends a story's media, text, visibility and album name as a new story when invoked, and reports
 * progress through shared Compose state. Busy is set and any old error is cleared before the
 * request runs in the given scope.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryCreateRequest
import com.ralronia.app.data.StoryDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RepostStoryAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val api: RalroNiaApi,
    private val story: StoryDto,
    private val onReload: () -> Unit,
    private val stories: MutableState<List<StoryDto>>,
    private val repostConfirm: MutableState<StoryDto?>,
) : () -> Unit {
    override fun invoke() {
        busy.value = true
        error.value = null
        scope.launch {
            try {
                // Republish the archived story with its original content
                val response = api.createStory(
                    StoryCreateRequest(story.media_id, story.text, story.visibility, story.album_name)
                )
                val created = response.body()
                // Both a successful status and a parsed body are needed. A success with an empty
                // body counts as a failure and keeps the confirmation open.
                if (response.isSuccessful && created != null) {
                    updateStory(onReload, stories, created)
                    repostConfirm.value = null
                } else {
                    error.value = "Не удалось опубликовать историю"
                }
            } catch (_: Exception) {
                error.value = "Нет соединения с сервером"
            } finally {
                // Runs on every outcome, so busy is always reset.
                busy.value = false
            }
        }
    }
}
