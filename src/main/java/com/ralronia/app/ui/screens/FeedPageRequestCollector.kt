/*
 * Collector that turns page-request signals into load calls, passing true for negative values and
 * false for positive ones.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class FeedPageRequestCollector(
    private val latestLoadPageDelegate: State<(Boolean) -> Unit>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // The delegate is read from the state at each emission, so the lambda it holds at that
        // moment runs.
        if (value != 0) latestLoadPageDelegate.value(value < 0)
    }
}
