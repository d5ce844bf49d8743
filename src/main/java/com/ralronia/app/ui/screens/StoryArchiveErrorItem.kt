/*
 * Renders a fixed message as a lazy-list item in the theme's error colour. The operator invoke
 * needs a LazyItemScope receiver.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class StoryArchiveErrorItem(private val message: String) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(message, color = MaterialTheme.colorScheme.error)
    }
}
