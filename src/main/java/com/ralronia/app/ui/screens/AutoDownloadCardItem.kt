/*
 * Renders a card whose single switch toggles automatic download for one network, saving a copy
 * with only enabled changed and bumping the revision counter so readers recompose.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.NetworkDownload
import com.ralronia.app.data.NetworkKind

@Composable
private fun androidx.compose.foundation.lazy.LazyItemScope.AutoDownloadCard(settings: NetworkDownload, net: NetworkKind, revision: MutableIntState) = StorageCard {
    StorageSwitch("Загружать автоматически", settings.enabled) { DataStorage.saveDownload(net, settings.copy(enabled = it)); revision.intValue++ }
}
