/*
 * Renders a card totalling traffic across every row of the shared list; reading traffic.value here
 * makes the card recompose whenever that list is replaced.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.TrafficRow
import com.ralronia.app.data.formatStorageBytes

@Composable
private fun androidx.compose.foundation.lazy.LazyItemScope.TotalTrafficCard(traffic: MutableState<List<TrafficRow>>) = StorageCard {
    Text("Общий расход трафика", color = MaterialTheme.colorScheme.primary)
    // Sums over all rows; an empty list gives 0 before formatting.
    StorageRow("↑ Отправлено байт", formatStorageBytes(traffic.value.sumOf { it.sent }))
    StorageRow("↓ Получено байт", formatStorageBytes(traffic.value.sumOf { it.received }))
}
