/*
 * Builds the auto-download card body: one status row per network kind, in the order mobile, Wi-Fi,
 * roaming, each opening that network's page. A final reset row restores the stored settings and
 * bumps revision.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.NetworkKind

class NetworkDownloadsContent(
    private val page: MutableState<String>,
    private val revision: MutableIntState,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        listOf(NetworkKind.MOBILE, NetworkKind.WIFI, NetworkKind.ROAMING).forEach { network ->
            val label = when (network) {
                NetworkKind.MOBILE -> "Через мобильную сеть"
                NetworkKind.WIFI -> "Через Wi-Fi"
                else -> "В роуминге"
            }
            // The on/off status is read from storage on each composition, not cached here.
            StorageRow(label, if (DataStorage.download(network).enabled) "Включена" else "Выключена", onClick = SetPageNetworkAction(network, page))
        }
        StorageRow("↻ Сбросить настройки", onClick = ResetDownloadsAction(revision))
    }
}
