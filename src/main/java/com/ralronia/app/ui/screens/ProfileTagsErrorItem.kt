/*
 * Supplies a lazy-list item for when tags fail to load, showing ProfileEmptyState with a Russian
 * title and a hint to pull the profile down to refresh.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ProfileTagsErrorItem {
    val tagsErrorItem: @Composable LazyItemScope.() -> Unit = {
        ProfileEmptyState(
            "Не удалось загрузить отметки",
            "Потяните профиль вниз, чтобы обновить данные."
        )
    }
}
