/*
 * Fills a lazy list with one part of a global search response, picked by the current value of a
 * shared tab state. Users and messages use their own row composables, while posts and media both
 * go through ItemsPostCardContent with the same callbacks. Every branch keys rows by item id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.GlobalSearchResponse
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.PostDto

internal class SearchResultsLazyContent(
    private val search: GlobalSearchResponse,
    private val searchTab: MutableState<String>,
    private val onOpenProfile: (String) -> Unit,
    private val onOpenSearchMessage: (MessageDto) -> Unit,
    private val onOpenComments: (Long) -> Unit,
    private val onToggleBookmark: (Long) -> Unit,
    private val onOpenSearchMedia: (PostDto) -> Unit
) : Function1<LazyListScope, Unit> {
  override fun invoke(lazyColumn: LazyListScope) {
    // The tab string is read each time this builder runs, and only exact matches pick people,
    // messages or posts.
    when (searchTab.value) {
      "people" -> lazyColumn.items(search.users, key = { it.id }) { user ->
        SearchUserRow(user = user, onOpenProfile = onOpenProfile)
      }
      "messages" -> lazyColumn.items(search.messages, key = { it.id }) { message ->
        SearchMessageRow(message = message, onClick = { onOpenSearchMessage(message) })
      }
      "posts" -> lazyColumn.items(search.posts.size, key = { search.posts[it].id }) {
        ItemsPostCardContent(search.posts, onOpenProfile, onOpenComments, onToggleBookmark, onOpenSearchMedia)(this, it)
      }
      // Any other tab shows the media results.
      else -> lazyColumn.items(search.media.size, key = { search.media[it].id }) {
        ItemsPostCardContent(search.media, onOpenProfile, onOpenComments, onToggleBookmark, onOpenSearchMedia)(this, it)
      }
    }
  }
}
