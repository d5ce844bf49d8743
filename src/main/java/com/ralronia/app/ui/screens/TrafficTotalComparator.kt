package com.ralronia.app.ui.screens

import com.ralronia.app.data.TrafficRow
import kotlin.comparisons.compareValues

/** Orders traffic rows by total, largest first. */
class TrafficTotalComparator : Comparator<TrafficRow> {
    /**
     * Swapping a and b gives descending order. Equal totals return 0.
     */
    override fun compare(a: TrafficRow, b: TrafficRow): Int =
        compareValues(b.total, a.total)
}
