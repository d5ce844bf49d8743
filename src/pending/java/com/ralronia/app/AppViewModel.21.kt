package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.ProfileUpdateRequest
import com.ralronia.app.data.StoryUpdateRequest
import com.ralronia.app.data.errorText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Story actions (update, delete, archive) and the status text update. Each
// one calls the API in a coroutine and then refreshes the UI state.
class AppViewModel(application: Application) : AndroidViewModel(application) {
    lateinit private var api: RalroNiaApi
    private val _state = MutableStateFlow(AppUiState())

    fun updateStory(storyId: Long, text: String, visibility: String, albumName: String, expireHours: Int) {
        viewModelScope.launch {
            try {
                // Any hour count other than 6, 12, 24 or 48 is sent as null, so 36 becomes null.
                val safeExpire = expireHours.takeIf { it == 6 || it == 12 || it == 24 || it == 48 }
                val response = api.updateStory(storyId, StoryUpdateRequest(text.trim(), visibility, albumName.trim().take(80), safeExpire))
                if (response.isSuccessful) {
                    // A successful response with no body ends here, with no state change and no
                    // message.
                    val updated = response.body() ?: return@launch
                    _state.value = _state.value.copy(
                        stories = _state.value.stories.map { if (it.id == storyId) updated else it },
                        linkedStory = _state.value.linkedStory?.let { if (it.id == storyId) updated else it }
                    )
                    loadStoryAlbums()
                    setMessage("История обновлена", false)
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                // Any exception, not only network ones, becomes a message.
                setMessage(networkError(e))
            }
        }
    }

    fun deleteStory(storyId: Long) {
        viewModelScope.launch {
            try {
                val response = api.deleteStory(storyId)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(stories = _state.value.stories.filterNot { it.id == storyId })
                    // The linked story is closed only if it was the one deleted.
                    if (_state.value.linkedStory?.id == storyId) closeLinkedStory()
                    loadStoryAlbums()
                    setMessage("История удалена", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
        }
    }

    fun archiveStory(storyId: Long) {
        viewModelScope.launch {
            try {
                val response = api.archiveStory(storyId)
                if (response.isSuccessful) {
                    // Archiving reloads the whole story list instead of filtering it locally, and
                    // shows no success message.
                    if (_state.value.linkedStory?.id == storyId) closeLinkedStory()
                    loadStories()
                    loadStoryAlbums()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun updateStatusText(status: String) {
        // Without a loaded profile nothing is sent and no message is shown.
        val me = _state.value.me ?: return
        viewModelScope.launch {
            try {
                // The current name, bio and username are sent back unchanged, so only the status
                // text differs.
                val response = api.updateMe(
                    ProfileUpdateRequest(
                        display_name = me.display_name,
                        bio = me.bio,
                        username = me.username,
                        status_text = status.trim().take(80)
                    )
                )
                if (response.isSuccessful) {
                    // The returned profile and the message are set in one state copy.
                    _state.value = _state.value.copy(me = response.body(), message = "Статус обновлён")
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

}
