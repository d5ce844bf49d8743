package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.errorText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private var viewedProfileJob: Job? = null
    private var viewedProfileRequest = 0L

    fun openUserProfile(username: String) {
        // For example, " @alice" becomes "alice".
        val cleanUsername = username.trim().removePrefix("@")
        if (cleanUsername.isBlank()) return
        val previousState = _state.value
        // Compared against the state before this request, so reopening the profile already shown
        // counts as the same one.
        val sameProfile = previousState.viewedProfile?.username.equals(cleanUsername, ignoreCase = true)
        val requestId = ++viewedProfileRequest
        viewedProfileJob?.cancel()
        _state.value = _state.value.copy(loading = true)
        viewedProfileJob = viewModelScope.launch {
            try {
                val userResponse = api.user(cleanUsername)
                // Results of a superseded request are dropped.
                if (requestId != viewedProfileRequest || !_state.value.loggedIn) return@launch
                if (!userResponse.isSuccessful) {
                    // A 404 for the name is retried as a community; visitors only get a preview,
                    // any other role opens the chat.
                    if (userResponse.code() == 404) {
                        val communityResponse = api.resolveCommunity(cleanUsername)
                        if (requestId != viewedProfileRequest) return@launch
                        if (communityResponse.isSuccessful && communityResponse.body() != null) {
                            communityPreviewToken = null
                            val community = communityResponse.body()!!
                            if (community.my_role != "visitor") openChat(community.chat()) else _state.value = _state.value.copy(currentCommunity = community)
                        } else setMessage(userResponse.errorText())
                    } else {
                        setMessage(userResponse.errorText())
                    }
                    return@launch
                }
                // Posts and albums load concurrently, and the state is written only after both
                // have returned.
                val postsDeferred = async { api.userPosts(cleanUsername) }
                val albumsDeferred = async { api.userAlbums(cleanUsername) }
                val postsResponse = postsDeferred.await()
                val albumsResponse = albumsDeferred.await()
                if (requestId != viewedProfileRequest || !_state.value.loggedIn) return@launch
                // On server errors the lists already shown for the same profile are kept.
                val posts = if (postsResponse.isSuccessful) postsResponse.body().orEmpty()
                else if (sameProfile && postsResponse.code() >= 500) previousState.viewedProfilePosts
                else emptyList()

                val albums = if (albumsResponse.isSuccessful) albumsResponse.body().orEmpty()
                else if (sameProfile && albumsResponse.code() >= 500) previousState.viewedAlbums
                else emptyList()
                _state.value = _state.value.copy(
                    viewedProfile = userResponse.body(),
                    viewedProfilePosts = posts,
                    viewedAlbums = albums
                )
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown so a superseded job ends as cancelled and is not
                // reported as a network error.
                throw cancelled
            } catch (exception: Exception) {
                if (requestId == viewedProfileRequest) {
                    setMessage(exception.networkError())
                }
            } finally {
                // Only the latest request clears loading, so a cancelled older job cannot hide the
                // spinner of the newer one.
                if (requestId == viewedProfileRequest) _state.value = _state.value.copy(loading = false)
            }
        }
    }

    fun closeUserProfile() {
        // Bumping the counter makes any job still running drop its results and leave loading
        // alone.
        viewedProfileRequest++
        viewedProfileJob?.cancel()
        _state.value = _state.value.copy(
            viewedProfile = null,
            loading = false,
            viewedProfilePosts = emptyList(),
            viewedAlbums = emptyList(),
            selectedPost = null,
            viewedAlbumItems = emptyList()
        )
    }

    private val _state = MutableStateFlow(AppUiState())
    private var communityPreviewToken: String? = null
}
