/*
 * Loads the viewers of one story into a shared map keyed by story id and reports failures through
 * onError.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryViewerDto
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.storyViewersLoad(api: RalroNiaApi, id: Long, onError: (String) -> Unit, viewers: MutableState<Map<Long, List<StoryViewerDto>>>, loadingViewers: MutableState<Long?>) {
    try {
        val response = api.storyViewers(id)
        if (response.isSuccessful) {
            // Assigns a new map so the state holder gets a changed value. A null body caches an
            // empty list, so story 5 maps to [].
            viewers.value = viewers.value + (id to (response.body() ?: emptyList()))
        } else {
            onError("Не удалось загрузить просмотры")
        }
    } catch (_: Exception) {
        onError("Нет соединения с сервером")
    } finally {
        // Runs after every outcome, so the loading marker is cleared after errors too.
        loadingViewers.value = null
    }
}
