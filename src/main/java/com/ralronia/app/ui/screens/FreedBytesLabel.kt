/*
 * Shows the freed byte count, formatted by formatStorageBytes, as primary-colored text; the
 * LazyItemScope receiver limits calls to lazy-list item content.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.formatStorageBytes

@Composable
internal fun LazyItemScope.FreedBytesLabel(freed: Long) {
    Text(
        "Освобождено: ${formatStorageBytes(freed)}",
        color = MaterialTheme.colorScheme.primary,
    )
}
