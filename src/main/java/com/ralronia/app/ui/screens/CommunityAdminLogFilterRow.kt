/*
 * Draws a horizontally scrolling row of filter chips for the admin log. The first chip is labelled
 * "Все", and one chip follows for each entry in labels. Clicking a chip writes that chip's key
 * into the shared filter state through CommunityAdminLogFilterSelect. Every chip is disabled while
 * loading is true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CommunityAdminLogFilterRow(
    private val labels: Map<String, String>,
    private val filter: MutableState<String>,
    private val loading: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The scroll position is remembered so it survives recomposition, letting the row scroll
        // when the chips are wider than the screen.
        val rowScroll = rememberScrollState()
        Row(
            modifier = Modifier.horizontalScroll(rowScroll),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The empty-string chip always comes first, and the others follow the map's iteration
            // order; for example, two entries in labels give three chips.
            val chips =
                listOf("" to "Все") + labels.entries.map { e -> e.key to e.value }
            for ((value, label) in chips) {
                val selected = filter.value == value
                // This is true when loading is false and is passed as enabled, so every chip greys
                // out while a load is in progress.
                val busy = !loading.value
                // Keying on filter and value reuses the same click handler across recompositions
                // and builds a new one only when the state object or the chip's key changes.
                val onSelect = remember(filter, value) {
                    CommunityAdminLogFilterSelect(value = value, filter = filter)
                }
                // A chip shows as selected only when filter.value equals its key exactly, so at
                // most one chip is selected, unless labels also has an empty-string key.
                FilterChip(
                    selected = selected,
                    onClick = onSelect,
                    label = { CommunityAdminLogChipLabel(label = label)() },
                    enabled = busy,
                )
            }
        }
    }
}
