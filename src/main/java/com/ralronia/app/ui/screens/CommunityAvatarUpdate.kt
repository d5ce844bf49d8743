/*
 * Saves a gallery photo as the loaded community's avatar, then updates the shared state and
 * notifies the callbacks, reporting failures through the error state.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.saveCommunityAvatar
import com.ralronia.app.ui.components.GalleryMediaItem
import java.util.concurrent.CancellationException

internal suspend fun updateCommunityAvatar(
    context: Context,
    api: RalroNiaApi,
    photo: GalleryMediaItem,
    onAvatarChanged: (ChatDto) -> Unit,
    onChanged: () -> Unit,
    loading: MutableState<Boolean>,
    community: MutableState<CommunityDto?>,
    error: MutableState<String?>
) {
    loading.value = true
    try {
        // With no community loaded, this exception lands in the generic catch and becomes the
        // error message.
        val current = community.value ?: throw IllegalStateException("Сообщество не загружено")
        val updated = saveCommunityAvatar(context, api, current, photo.uri)
        community.value = updated
        onAvatarChanged(updated.chat())
        onChanged()
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being shown as an error.
        throw e
    } catch (e: Exception) {
        error.value = e.message ?: "Не удалось сохранить фото"
    } finally {
        // Cleared on success, failure and cancellation alike.
        loading.value = false
    }
}
