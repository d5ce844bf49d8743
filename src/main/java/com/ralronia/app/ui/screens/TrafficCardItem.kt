/*
 * Lists traffic kinds with nonzero totals, largest first, each with its share of the overall sum;
 * a row's callback stores its kind in expanded, so at most one row shows its sent/received split.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.TrafficRow
import com.ralronia.app.data.formatStorageBytes

@Composable
private fun androidx.compose.foundation.lazy.LazyItemScope.TrafficCard(traffic: MutableState<List<TrafficRow>>, expanded: MutableState<MediaKind?>) = StorageCard {
    val rows = traffic.value.filter { it.total > 0 }.sortedByDescending { it.total }
    val sum = traffic.value.sumOf { it.total }
    rows.forEach { row ->
        val pct = if (sum > 0) row.total * 100 / sum else 0L
        StorageRow(row.kind.label, "$pct% · ${formatStorageBytes(row.total)}", row.kind) { expanded.value = row.kind }
        if (expanded.value == row.kind) Text("↑ ${formatStorageBytes(row.sent)}   ↓ ${formatStorageBytes(row.received)}", modifier = Modifier.padding(12.dp))
    }
    // Also shown for an empty list, since all() is true on empty.
    if (traffic.value.all { it.total == 0L }) Text("Пока нет данных", modifier = Modifier.padding(16.dp))
}
