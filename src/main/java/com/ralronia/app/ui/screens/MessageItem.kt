/*
 * Lazy-list item content that shows a fixed message in the theme's primary color. Its
 * LazyItemScope parameter lets it be passed directly as an item body.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MessageItem(
    private val message: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Text(message, color = MaterialTheme.colorScheme.primary)
    }
}
