/*
 * Renders one tab per network filter and writes the chosen option into a shared state that also
 * decides which tab is selected. The null option stands for all networks and gets a fixed label
 * instead of a kind label.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.NetworkKind

private class NetworkTabs(val network: MutableState<NetworkKind?>) {
    @Composable
    operator fun invoke() {
        // null stands for all networks
        val networkOptions = listOf<NetworkKind?>(null, NetworkKind.MOBILE, NetworkKind.WIFI, NetworkKind.ROAMING)
        for (kind in networkOptions) {
            Tab(
                selected = network.value == kind,
                onClick = { network.value = kind },
                text = {
                    Text(
                        kind?.label ?: "Весь",
                        softWrap = false,
                        maxLines = 1,
                    )
                },
            )
        }
    }
}
