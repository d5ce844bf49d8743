/*
 * Lazy-list item that shows the user's story collections, passing true and the current refreshing
 * flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ralronia.app.data.UserDto

internal class ProfileStoriesItem(
    private val user: UserDto,
    private val refreshing: Boolean
) {
    @Composable
    operator fun invoke(items: LazyItemScope) {
        ProfileStoryCollections(user.username, true, refreshing = refreshing)
    }
}
