/*
 * Lazy-list item that shows a full-width progress bar while a scan runs, and the storage donut
 * either way.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ralronia.app.data.CacheItem

internal class StorageDonutItem(
    private val scanning: MutableState<Boolean>,
    private val scan: MutableState<List<CacheItem>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) = itemScope.DonutContent(scanning, scan)

    @Composable
    private fun LazyItemScope.DonutContent(
        scanning: MutableState<Boolean>,
        scan: MutableState<List<CacheItem>>,
    ) {
        if (scanning.value) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // Total cached bytes per media kind
        StorageDonut(
            rows = cacheKinds.map { kind -> kind to scan.value.filter { it.kind == kind }.sumOf { it.bytes } },
        )
    }
}
