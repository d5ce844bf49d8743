/*
 * Lazy list item that turns the traffic rows into kind-to-total pairs and draws them as a donut
 * chart.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.TrafficRow

internal class TrafficDonutItem(
    private val traffic: MutableState<List<TrafficRow>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        val rows = traffic.value
        // The pairs keep the row order, and the capacity is preset to the row count, so an empty
        // row list gives the donut an empty slice list.
        val slices = ArrayList<Pair<MediaKind, Long>>(rows.size)
        for (row in rows) {
            slices.add(element = row.kind to row.total)
        }
        StorageDonut(rows = slices)
    }
}
