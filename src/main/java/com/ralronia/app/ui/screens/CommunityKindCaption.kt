/*
 * Shows a muted caption in a lazy list item, picked by the community kind string.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * A caption describing the selected community kind.
 */
@Composable
internal fun LazyItemScope.CommunityKindCaption(kind: String) {
    // Only the exact string "group" gets the first text; every other value, including an empty
    // one, gets the second.
    Text(
        text = if (kind == "group") "Участники общаются вместе"
        else "Публикации для подписчиков",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
