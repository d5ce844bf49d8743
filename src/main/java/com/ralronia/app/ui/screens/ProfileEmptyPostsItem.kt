/*
 * Lazy-list item content that shows an empty-state message naming the given user's @username.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ralronia.app.data.UserDto

internal class ProfileEmptyPostsItem(
    private val user: UserDto
) {
    @Composable
    operator fun invoke(items: LazyItemScope) {
        ProfileEmptyState("Отметок пока нет", "Публикации с упоминанием @${user.username} появятся здесь.")
    }
}
