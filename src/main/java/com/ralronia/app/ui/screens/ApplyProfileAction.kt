/*
 * Saves the chosen profile's settings for one network, then bumps the revision counter so Compose
 * readers recompose.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState

import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.NetworkDownload
import com.ralronia.app.data.NetworkKind

// Stores the preset settings for the chosen profile name; unknown names keep the current settings.
private fun applyProfile(profile: String, settings: NetworkDownload, net: NetworkKind, revision: MutableIntState) {
    // Third preset: mobile defaults with only the PHOTO rule enabled and every rule's maxMb set to
    // 1; whichever branch wins, the saved copy carries the profile name.
    val updated = when (profile) {
        "Высокий" -> DataStorage.defaults(NetworkKind.WIFI)
        "Средний" -> DataStorage.defaults(NetworkKind.MOBILE)
        "Низкий" -> DataStorage.defaults(NetworkKind.MOBILE).let { s -> s.copy(rules = s.rules.mapValues { (k, r) -> r.copy(enabled = k == "PHOTO", maxMb = 1) }) }
        else -> settings
    }; DataStorage.saveDownload(net, updated.copy(profile = profile)); revision.intValue++
}
