/*
 * Lazy list item content that hands the user's username, onProfile and refreshing to
 * ProfileStoryCollections.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralronia.app.data.UserDto

private class ProfileStoriesItem(
    private val user: UserDto,
    private val onProfile: (String) -> Unit,
    private val refreshing: Boolean
) {
    @Composable
    fun LazyItemScope.Content() {
        // refreshing is fixed when the item is built, so showing a changed value needs a new
        // ProfileStoriesItem.
        ProfileStoryCollections(user.username, false, onProfile, refreshing)
    }
}
