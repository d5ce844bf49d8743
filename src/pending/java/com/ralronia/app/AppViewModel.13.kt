package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.PostDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private var api: RalroNiaApi
    private val _state = MutableStateFlow(AppUiState())
    private val mentionedPostsCache = mutableMapOf<String, List<PostDto>>()

    fun toggleViewedFollow() {
        val viewed = _state.value.viewedProfile ?: return
        viewModelScope.launch {
            try {
                val response = api.toggleFollow(viewed.username)
                if (!response.isSuccessful) return@launch
                // A missing or non-Boolean "following" field leaves the profile and feed
                // untouched.
                val following = (response.body()?.get("following") as? Boolean) ?: return@launch
                // Follower count is adjusted locally rather than re-fetched, and never drops below
                // zero: 0 followers and an unfollow gives 0, not -1.
                val nextFollowers = (viewed.followers + if (following) 1 else -1).coerceAtLeast(0)
                _state.value = _state.value.copy(
                    viewedProfile = viewed.copy(followers = nextFollowers, following = following),
                )
                // After an unfollow, drop that user's posts from the feed.
                if (!following) {
                    _state.value = _state.value.copy(
                        feed = _state.value.feed.filterNot { it.author?.id == viewed.id },
                    )
                }
                // The feed is still reloaded from the start after the local filter, so a follow
                // also brings in that user's posts.
                loadFeed(reset = true, showRefreshing = true)
            } catch (e: Exception) {
                // Failures leave the state unchanged.
            }
        }
    }

    fun refreshMainSurfaces() {
        // The cache is cleared even when a refresh is already running and this call returns early.
        mentionedPostsCache.clear()
        if (_state.value.profileRefreshing) return
        viewModelScope.launch {
            _state.value = _state.value.copy(profileRefreshing = true)
            try {
                // Requests run one after another; an exception in any of them skips the rest,
                // including chats and stories.
                val meRequest = api.me()
                val myPostsRequest = api.myPosts()
                val myAlbumsRequest = api.myAlbums()
                val notificationsRequest = api.notifications()

                val me = if (meRequest.isSuccessful) meRequest.body() else _state.value.me
                // A successful response with no body clears the list, while a failed one keeps the
                // old list.
                val myPosts =
                    if (myPostsRequest.isSuccessful) myPostsRequest.body().orEmpty() else _state.value.myPosts
                val myAlbums =
                    if (myAlbumsRequest.isSuccessful) myAlbumsRequest.body().orEmpty() else _state.value.myAlbums

                _state.value = _state.value.copy(me = me, myPosts = myPosts, myAlbums = myAlbums)

                if (notificationsRequest.isSuccessful) {
                    updateNotifications(notificationsRequest.body()?.items.orEmpty())
                }

                loadChats()
                loadStories()
            } catch (e: Exception) {
                // Failures keep the previous values.
            } finally {
                // Runs even after an exception, so later refreshes are not blocked.
                _state.value = _state.value.copy(profileRefreshing = false)
            }
        }
    }

    fun refreshViewedProfile() {
        if (_state.value.viewedProfileRefreshing) return
        val username = _state.value.viewedProfile?.username ?: return
        openUserProfile(username)
    }

    fun loadMyContent() {
        viewModelScope.launch {
            try {
                val postsResponse = api.myPosts()
                val albumsResponse = api.myAlbums()
                val posts = if (postsResponse.isSuccessful) postsResponse.body().orEmpty() else _state.value.myPosts
                val albums = if (albumsResponse.isSuccessful) albumsResponse.body().orEmpty() else _state.value.myAlbums
                _state.value = _state.value.copy(myPosts = posts, myAlbums = albums)
            } catch (e: Exception) {
                // Failures keep the previous values.
            }
        }
    }

}
