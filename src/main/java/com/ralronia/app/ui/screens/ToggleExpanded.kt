/*
 * Click handler that expands or collapses one traffic row by storing its kind in shared state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.TrafficRow

internal class ToggleExpanded(
    private val row: TrafficRow,
    private val expanded: MutableState<MediaKind?>,
) : () -> Unit {
    override fun invoke() {
        // Tapping the open row clears the state to null. Tapping another row replaces it, so only
        // one kind is open.
        expanded.value = if (expanded.value == row.kind) null else row.kind
    }
}
