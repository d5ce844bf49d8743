package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Paging wins over pageError; with neither set, nothing is shown.
 */
@Composable
private fun LazyItemScope.FeedPagingItem(
    paging: Boolean,
    pageError: Boolean,
    latestLoadPage: State<(Boolean) -> Unit>,
    hasPrevious: Boolean,
    listState: LazyListState
) {
    if (paging) {
        LinearProgressIndicator(
            Modifier.fillMaxWidth().padding(12.dp),
        )
    } else if (pageError) {
        val onRetry = remember(latestLoadPage, hasPrevious, listState) {
            {
                // latestLoadPage is read at click time, so the newest loader runs. Passes true
                // only with a previous page and first visible index below 3 (2 gives true, 3
                // false).
                latestLoadPage.value(hasPrevious && listState.firstVisibleItemIndex < 3)
            }
        }
        TextButton(
            onRetry,
            content = { Text("Retry") }
        )
    }
}
