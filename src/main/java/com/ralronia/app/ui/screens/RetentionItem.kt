/*
 * Shows a heading for auto-deleting cached media and a StorageCard below it, which passes the
 * shared retention state on to RetentionOptions.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaAudience

private class RetentionItem(val retention: MutableState<MediaAudience>) {
    @Composable
    fun LazyItemScope.invoke() {
        Text(
            "Автоудаление закэшированных медиа",
            color = MaterialTheme.colorScheme.primary,
        )
        StorageCard {
            RetentionOptions(retention)
        }
    }
}
