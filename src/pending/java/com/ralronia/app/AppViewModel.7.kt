package com.ralronia.app

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.errorText
import com.ralronia.app.data.mediaPartFromUri
import java.util.ArrayDeque
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application
    private val sessionStore = SessionStore(app)
    private lateinit var api: RalroNiaApi

    private val _state = MutableStateFlow(AppUiState())

    private val feedPageSize = 5
    private val feedPages = ArrayDeque<FeedPage>()
    private var feedLoadJob: Job? = null
    private var feedLoadGeneration = 0L
    private var sessionGeneration = 0L

    /**
     * Загружает первую страницу ленты и раскладывает полученные посты
     * по страницам feedPages. При retainWindow уже показанные посты
     * остаются после новых.
     */
    fun loadFeed(
        scope: String = _state.value.feedScope,
        force: Boolean = false,
        retainWindow: Boolean = false,
    ) {
        // Не перезапускаем ту же ленту, пока идет прежняя загрузка
        // или уже открыто больше одной страницы.
        if (!force && scope == _state.value.feedScope &&
            (feedLoadJob?.isActive == true || feedPages.size > 1)
        ) return

        // Новый токен позволяет безопасно отбросить бывший старт/возврат,
        // даже если cancel() опоздает на микротик уже пришедшему coroutine.
        val requestId = ++feedLoadGeneration
        val launchedSessionGeneration = sessionGeneration
        feedLoadJob?.cancel()

        _state.value = _state.value.copy(
            feedScope = scope,
            feedError = false,
            feedLoading = true,
            feedLoadingPage = false,
            // Для той же ленты уже показанные посты остаются до ответа сервера.
            feed = if (_state.value.feedScope == scope) _state.value.feed else emptyList(),
        )

        feedLoadJob = viewModelScope.launch {
            try {
                val response = api.feed(scope, feedPageSize, 0)
                // After the await, drop the response if a newer load started, the session changed
                // or the user logged out, so stale posts never overwrite the current feed.
                if (requestId != feedLoadGeneration || launchedSessionGeneration != sessionGeneration || !sessionStore.isLoggedIn) {
                    return@launch
                }
                if (response.isSuccessful) {
                    val loadedPage = response.body().orEmpty()
                    // With retainWindow the merged list is capped at 30 posts (5 × 6).
                    val loadedFeed = if (retainWindow) {
                        // Новые посты впереди, без повторов, не больше шести страниц.
                        val seen = HashSet<Long>()
                        (loadedPage + _state.value.feed)
                            .filter { seen.add(it.id) }
                            .take(feedPageSize * 6)
                    } else loadedPage
                    feedPages.clear()
                    // Page offsets follow list positions: 0, 5, 10 and so on.
                    loadedFeed.chunked(feedPageSize).forEachIndexed { index, fragment ->
                        feedPages.add(FeedPage(index * feedPageSize, fragment.map { it.id }))
                    }
                    // Keeps at least one page even for an empty response.
                    if (feedPages.isEmpty()) feedPages.add(FeedPage(0, emptyList()))
                    _state.value = _state.value.copy(
                        feed = loadedFeed,
                        feedHasNext = loadedPage.size == feedPageSize,
                        feedHasPrevious = false,
                    )
                    syncFeedSubscriptions(loadedFeed.map { it.id }.toSet())
                } else if (response.code() == 401) {
                    logout()
                } else {
                    _state.value = _state.value.copy(feedError = true)
                }
            } catch (cause: CancellationException) {
                // Отмена означает новый запрос, а не сетевой сбой.
                throw cause
            } catch (_: Exception) {
                // Errors from superseded requests are ignored for the same reason.
                if (requestId == feedLoadGeneration) {
                    _state.value = _state.value.copy(feedError = true)
                }
            } finally {
                // Only the latest request clears the loading flag; an older one finishing late
                // must not hide the spinner of the newer one.
                if (requestId == feedLoadGeneration) {
                    _state.value = _state.value.copy(feedLoading = false)
                }
            }
        }
    }

    fun uploadAvatar(uri: Uri) {
        viewModelScope.launch {
            setBusy(true)
            try {
                val part = mediaPartFromUri(app, uri, "avatar")
                    ?: error("Не удалось открыть фото")
                val response = api.uploadAvatar(part)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(
                        currentUser = response.body(),
                        message = "Фото профиля обновлено",
                    )
                    // Without force, loadFeed() does nothing while a load is running or more than
                    // one page is open.
                    loadFeed()
                    loadChats()
                    loadMyContent()
                } else {
                    setMessage(errorText(response))
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            } finally { setBusy(false) }
        }
    }

}
