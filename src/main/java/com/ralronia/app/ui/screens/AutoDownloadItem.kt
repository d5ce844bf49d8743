/*
 * Renders the auto-download section as a lazy-list item: a title, then a card whose body is the
 * network download rows. The page and revision states pass through unchanged, so those rows can
 * navigate and report resets.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class AutoDownloadItem(
    private val page: MutableState<String>,
    private val revision: MutableIntState,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text("Автозагрузка медиа", color = MaterialTheme.colorScheme.primary)
        StorageCard { NetworkDownloadsContent(page, revision)(this) }
    }
}
