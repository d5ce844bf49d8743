/*
 * Fills a storage card with two clickable rows: memory use, summed from the scanned cache items,
 * and traffic use, summed from the stored traffic rows. Each row's click writes a new page name
 * into the shared page state through OpenStoragePage or OpenTrafficPage.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CacheItem
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.TrafficRow
import com.ralronia.app.data.formatStorageBytes

internal class StorageCardContent(
    private val scanning: MutableState<Boolean>,
    private val scan: MutableState<List<CacheItem>>,
    private val page: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        // Memory shows an ellipsis while scanning is true, otherwise the byte total of the current
        // scan list; an empty list sums to zero.
        StorageRow(
            label = "Использование памяти",
            value = if (scanning.value) {
                "…"
            } else {
                formatStorageBytes(value = scan.value.sumOf(selector = CacheItem::bytes))
            },
            onClick = OpenStoragePage(page = page),
        )
        // The traffic total is read straight from DataStorage whenever this body runs, not from
        // the scan state, so the scanning flag does not affect it.
        StorageRow(
            label = "Использование трафика",
            value = formatStorageBytes(value = DataStorage.traffic().sumOf(selector = TrafficRow::total)),
            onClick = OpenTrafficPage(page = page),
        )
    }
}
