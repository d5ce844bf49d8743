/*
 * Handles the social and privacy actions behind the app screen: the following-privacy setting and
 * its exceptions, a followers or following list, feed pruning after an unfollow, and clearing
 * local caches. Each network action runs in viewModelScope and writes its result into one
 * MutableStateFlow by copying AppUiState, and failures go through setMessage. The social list
 * stores a request counter, its running job and the shown username and kind, so only the newest
 * load may write its result. closeSocialList advances the counter so that late responses are
 * dropped. Cache clearing runs on the IO dispatcher through top-level helpers that empty
 * directories but keep them.
 */
package com.ralronia.app

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SocialPrivacySettingsRequest
import com.ralronia.app.data.errorText
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The single UI state; every change replaces the whole value with a copy, never mutating it in
     * place.
     */
    private val _state = MutableStateFlow(AppUiState())
    /**
     * Id of the latest social-list load; a launched load compares its captured id with this after
     * the call and discards its result on mismatch.
     */
    private var socialListRequest: Long = 0L
    private var socialListJob: Job? = null
    /**
     * Username of the open list; null means no list is open, which makes refreshSocialList return
     * at once.
     */
    private var socialListUsername: String? = null
    private var socialListKind: String? = null
    private var api: RalroNiaApi

    fun updateFollowingPrivacy(value: String) {
        viewModelScope.launch {
            try {
                val response = api.updateFollowingPrivacy(SocialPrivacySettingsRequest(value))
                if (response.isSuccessful) {
                    // A null body falls back to the requested value and keeps the exceptions
                    // already in state.
                    _state.value = _state.value.copy(
                        followingPrivacy = response.body()?.privacy ?: value,
                        followingPrivacyExceptions = response.body()?.exceptions ?: _state.value.followingPrivacyExceptions
                    )
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            }
        }
    }

    fun addFollowingPrivacyException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.addFollowingPrivacyException(username)
                if (response.isSuccessful) {
                    // After a successful change the exceptions are reloaded through
                    // loadCallSettings rather than edited locally.
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            }
        }
    }

    fun removeFollowingPrivacyException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.removeFollowingPrivacyException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            }
        }
    }
    /**
     * A non-silent open always clears the users and resets visibility, even when reopening the
     * same list.
     */
    fun openSocialList(username: String, kind: String) = loadSocialList(username, kind, false)

    fun refreshSocialList() {
        val username = socialListUsername ?: return
        // Refreshes only while the list is shown and idle, so a refresh never stacks on a running
        // load.
        if (_state.value.socialListOpen && !_state.value.socialListLoading) {
            loadSocialList(username, socialListKind, true)
        }
    }

    private fun loadSocialList(raw: String, kind: String?, silent: Boolean) {
        // For example " @alice " becomes "alice"; a lone "@" becomes blank and the call is
        // ignored.
        val username = raw.trim().removePrefix("@")
        if (username.isBlank()) return
        // Any kind other than exactly "following", null included, is treated as followers.
        val normalizedKind = if (kind == "following") "following" else "followers"
        // A silent reload of the list already on screen keeps its users and visibility.
        val sameOpenList = silent &&
            _state.value.socialListOpen &&
            socialListUsername == username &&
            socialListKind == normalizedKind
        // The id is raised before the old job is cancelled, so that job fails the staleness checks
        // if it resumes.
        val requestId = ++socialListRequest
        socialListJob?.cancel()

        socialListUsername = username
        socialListKind = normalizedKind
        _state.value = _state.value.copy(
            socialListOpen = true,
            socialListTitle = if (normalizedKind == "followers") "Подписчики" else "Подписки",
            socialListUsers = if (sameOpenList) _state.value.socialListUsers else emptyList(),
            socialListVisible = if (sameOpenList) _state.value.socialListVisible else true,
            socialListLoading = true
        )

        socialListJob = viewModelScope.launch {
            try {
                val response = if (normalizedKind == "followers") api.followers(username) else api.following(username)
                // Re-checked after the suspending call: a newer load or closeSocialList may have
                // changed these fields, and then this result is dropped without touching the
                // loading flag.
                if (socialListRequest != requestId || socialListUsername != username || socialListKind != normalizedKind) {
                    return@launch
                }
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(
                        socialListUsers = response.body().orEmpty(),
                        socialListVisible = true,
                        socialListLoading = false
                    )
                } else {
                    _state.value = _state.value.copy(socialListLoading = false)
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                // Cancellation from a newer load or from closeSocialList arrives here as an
                // exception; the id has already moved on, so it is dropped without showing an
                // error message.
                if (socialListRequest != requestId || socialListUsername != username || socialListKind != normalizedKind) {
                    return@launch
                }
                _state.value = _state.value.copy(socialListLoading = false)
                setMessage(networkError(error))
            }
        }
    }

    fun closeSocialList() {
        // Advancing the counter makes the checks in any in-flight load fail.
        socialListRequest += 1
        socialListJob?.cancel()
        socialListUsername = null
        _state.value = _state.value.copy(
            socialListOpen = false,
            socialListUsers = emptyList(),
            socialListLoading = false
        )
    }
    fun dismissFeedPost(postId: Long) {
        // Local only; no request is sent.
        _state.value = _state.value.copy(feed = _state.value.feed.filterNot { it.id == postId })
    }

    fun unfollowFromFeed(username: String) {
        if (username.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.unfollow(username)
                if (response.isSuccessful) {
                    // Removes that author's posts, comparing names case-insensitively; posts with
                    // a null author stay because the comparison is false for them.
                    _state.value = _state.value.copy(
                        feed = _state.value.feed.filterNot { post ->
                            post.author?.username.equals(username, ignoreCase = true)
                        }
                    )
                    loadFeed(showLoading = true, guardUnreadSuppression = true)
                    setMessage("Вы отписались от @$username", error = false)
                    loadMe()
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            }
        }
    }

    fun clearLocalCache() {
        viewModelScope.launch {
            try {
                // File deletion blocks, so it runs on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    clearLocalCacheData(getApplication<Application>())
                }
                setMessage("Кэш очищен", error = false)
            } catch (error: Exception) {
                // Any exception from the helpers gives this one generic message.
                setMessage("Не удалось полностью очистить кэш")
            }
        }
    }

}

private fun clearLocalCacheData(context: Context) {
    clearCacheDirectory(context.cacheDir)
    clearCacheDirectory(context.codeCacheDir)
    // Only this step is wrapped in runCatching, so a failure here does not stop the WebView step.
    runCatching { context.externalCacheDir?.let(::clearCacheDirectory) }
    clearWebViewDisposableCaches(context)
}

private fun clearCacheDirectory(directory: File?) {
    // A null or missing directory is skipped.
    if (directory == null || !directory.exists()) return
    runCatching {
        // Deletes the children but keeps the directory; if listFiles returns null, nothing is
        // deleted.
        directory.listFiles()?.forEach { child ->
            child.deleteRecursively()
        }
    }.onFailure {
        // If iterating throws, the whole directory is deleted and then recreated empty.
        directory.deleteRecursively()
        directory.mkdirs()
    }
}

private fun clearWebViewDisposableCaches(context: Context) {
    // Each path is built under an app directory; any that does not exist is skipped by the check
    // in clearCacheDirectory.
    clearCacheDirectory(File(context.cacheDir, "WebView"))
    clearCacheDirectory(File(context.cacheDir, "webviewCache"))
    clearCacheDirectory(File(context.cacheDir, "org.chromium.android_webview"))
    clearCacheDirectory(File(context.filesDir, "WebView"))
    clearCacheDirectory(File(context.noBackupFilesDir, "WebView"))
    clearCacheDirectory(File(context.noBackupFilesDir, "org.chromium.android_webview"))

    // IndexedDB and LocalStorage are left in place.
}
