/*
 * Renders a button label: a fixed caption followed by the formatted total bytes of scanned cache
 * items whose kind is currently selected.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CacheItem
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.formatStorageBytes

internal class ClearCacheButtonLabel(
    private val scan: MutableState<List<CacheItem>>,
    private val selected: MutableState<Set<MediaKind>>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) = rowScope.Label(scan, selected)

    @Composable
    private fun RowScope.Label(
        scan: MutableState<List<CacheItem>>,
        selected: MutableState<Set<MediaKind>>,
    ) {
        // Both states are read during composition, so a new scan or a changed selection recomposes
        // the total; e.g. items of 10 and 30 bytes with only the first's kind selected give 10,
        // and an empty selection gives 0.
        Text(
            "Очистить кэш  " +
                formatStorageBytes(
                    scan.value
                        .filter { it.kind in selected.value }
                        .sumOf { it.bytes },
                ),
        )
    }
}
