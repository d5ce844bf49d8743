/*
 * Shows a slider for choosing the maximum cache size from fixed presets and saves the choice
 * through DataStorage. The slider works on preset indices: the stored size is mapped to its index
 * when read, and the index is mapped back to a size when dragging ends. A shared revision counter
 * is bumped after each save, which re-keys the remembered slider state so that it is read again
 * from storage.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralronia.app.data.DataStorage

private class CacheSizeItem(val revision: MutableIntState) {
    @Composable
    fun LazyItemScope.invoke() {
        // 0 stands for no limit
        val sizePresets = listOf(2, 5, 16, 32, 0)
        var revisionCount by revision
        val sizeIndex =
            remember(revisionCount) {
                // indexOf returns -1 for a stored size that is not a preset; coercing it to 0 puts
                // the thumb on 2 GB without changing the stored value.
                mutableFloatStateOf(
                    sizePresets.indexOf(DataStorage.maxCacheGb()).coerceAtLeast(0).toFloat(),
                )
            }
        Text(
            "Максимальный размер кэша",
            color = MaterialTheme.colorScheme.primary,
        )
        StorageCard {
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.SpaceBetween,
                Alignment.Top,
            ) {
                for (size in sizePresets) {
                    Text(if (size == 0) "∞" else "${size} GB")
                }
            }
            // With five presets the range is 0..4 and steps is 3, giving five snap points, so
            // toInt maps the index straight to a preset, for example index 4 to 0, which means no
            // limit.
            Slider(
                value = sizeIndex.floatValue,
                onValueChange = { sizeIndex.floatValue = it },
                valueRange = 0f..(sizePresets.size - 1).toFloat(),
                steps = sizePresets.size - 2,
                onValueChangeFinished = {
                    DataStorage.setMaxCacheGb(sizePresets[sizeIndex.floatValue.toInt()])
                    revisionCount++
                },
            )
        }
    }
}
