package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SessionStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.ArrayDeque

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionStore = SessionStore(application)
    private var api = RalroNiaApi(sessionStore)
    private val feedPages = ArrayDeque<FeedPage>()
    private val feedPageSize: Int

    private val _state = MutableStateFlow(AppUiState())
    // Bumped for every page request; only the latest request may update the state.
    private var feedLoadGeneration = 0L
    private var sessionGeneration = 0L
    private var feedLoadJob: Job? = null

    fun loadFeedPage(before: Boolean) {
        if (feedLoadJob?.isActive == true || feedPages.isEmpty() || _state.value.refreshing) return
        val current = _state.value
        if (if (before) !current.feedHasPrevious else !current.feedHasMore) return
        val offset = if (before) {
            (feedPages.first().offset - feedPageSize).coerceAtLeast(0)
        } else {
            feedPages.last().let { it.offset + it.ids.size }
        }
        val generation = ++feedLoadGeneration
        val sessionGeneration = this.sessionGeneration
        val scope = current.feedScope
        _state.value = current.copy(feedPageLoading = true, feedPageError = false)
        feedLoadJob = viewModelScope.launch {
            try {
                val response = api.feed(scope, feedPageSize, offset)
                // Drop the response if a newer page request started, the session changed, or the
                // user logged out while it was in flight.
                if (generation != feedLoadGeneration || sessionGeneration != this@AppViewModel.sessionGeneration || !sessionStore.isLoggedIn) return@launch
                if (!response.isSuccessful) {
                    if (response.code() == 401) {
                        logout()
                    } else {
                        _state.value = _state.value.copy(feedPageError = true)
                    }
                    return@launch
                }
                val loaded = response.body().orEmpty()
                val ids = loaded.map { it.id }
                if (before) {
                    feedPages.addFirst(FeedPage(offset, ids))
                } else {
                    feedPages.addLast(FeedPage(offset, ids))
                }
                // Keep at most six pages, dropping the one farthest from the loading direction.
                if (feedPages.size > 6) {
                    if (before) feedPages.removeLast() else feedPages.removeFirst()
                }
                // Later entries win, so freshly loaded items replace older copies with the same
                // id.
                val byId = (_state.value.feed + loaded).associateBy { it.id }
                val orderedIds = feedPages.flatMap { it.ids }.distinct()
                val feed = orderedIds.mapNotNull { byId[it] }
                _state.value = _state.value.copy(
                    feed = feed,
                    feedHasMore = before || loaded.size == feedPageSize,
                    feedHasPrevious = feedPages.first().offset > 0,
                )
                syncFeedSubscriptions(feed.map { it.id }.toSet())
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (generation == feedLoadGeneration) {
                    _state.value = _state.value.copy(feedPageError = true)
                }
            } finally {
                // Only the latest request clears the flag, so a superseded one cannot hide a newer
                // load's spinner.
                if (generation == feedLoadGeneration) {
                    _state.value = _state.value.copy(feedPageLoading = false)
                }
            }
        }
    }
}
