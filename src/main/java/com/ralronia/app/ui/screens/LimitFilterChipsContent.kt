/*
 * Draws four filter chips in a flow row for choosing a limit value. A chip shows as selected when
 * its value equals the shared int state, and clicking it writes that value back, so only one chip
 * is selected at a time.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

internal class LimitFilterChipsContent(
    private val limit: MutableIntState,
) : @Composable (FlowRowScope) -> Unit {
    @Composable
    override fun invoke(scope: FlowRowScope) {
        // The 0 entry is the no-limit choice; picking it stores 0 in the state.
        listOf(0 to "Без лимита", 1 to "1", 10 to "10", 100 to "100").forEach { (v, label) ->
            FilterChip(
                selected = limit.intValue == v,
                onClick = remember(v) { { limit.intValue = v } },
                label = { Text(label) },
                shape = CircleShape,
            )
        }
    }
}
