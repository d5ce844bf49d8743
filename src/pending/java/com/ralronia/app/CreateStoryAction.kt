package com.ralronia.app

import android.net.Uri
import com.ralronia.app.data.StoryCreateRequest
import com.ralronia.app.data.errorText
import com.ralronia.app.data.mediaPartFromUri

internal class CreateStoryAction(
    private val mediaUri: Uri?,
    private val model: AppViewModel,
    private val clean: String,
    private val visibility: String,
    private val albumName: String,
    private val expireHours: Int,
) {
    suspend operator fun invoke() {
        try {
            var mediaId: Long? = null
            // Media is optional; without it the story is created with a null mediaId.
            if (mediaUri != null) {
                val part = mediaPartFromUri(model.app, mediaUri, "story")
                    ?: error("Не удалось открыть медиа истории")
                val uploaded = model.api.uploadStoryMedia(part)
                // A failed upload stops here, so no story is created without its media.
                if (!uploaded.isSuccessful) {
                    model.setMessage(uploaded.errorText())
                    return
                }
                // A successful upload with no body still leaves mediaId null.
                mediaId = uploaded.body()?.id
            }
            val response = model.api.createStory(
                StoryCreateRequest(
                    mediaId,
                    clean,
                    visibility,
                    albumName.trim().take(80),
                    expireHours.coerceIn(6, 48),
                ),
            )
            if (response.isSuccessful) {
                // Both lists are refreshed before the success message is shown.
                model.loadStories()
                model.loadStoryAlbums()
                model.setMessage("История опубликована", false)
            } else {
                model.setMessage(response.errorText())
            }
        } catch (e: Exception) {
            // Also catches the error() raised when the media URI cannot be opened.
            model.setMessage(model.networkError(e))
        }
    }
}
