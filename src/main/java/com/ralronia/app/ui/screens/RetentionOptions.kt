/*
 * Lists four audiences as StorageRows showing each one's stored retention; tapping a row sets the
 * caller's retention state to that audience.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaAudience

@Composable
internal fun ColumnScope.RetentionOptions(retention: MutableState<MediaAudience>) {
    listOf(
        MediaAudience.PRIVATE,
        MediaAudience.GROUP,
        MediaAudience.CHANNEL,
        MediaAudience.STORY,
    ).forEach { audience ->
        StorageRow(
            audience.label,
            retentionLabel(DataStorage.retention(audience)),
            onClick = remember(audience) { { retention.value = audience } },
        )
    }
}
