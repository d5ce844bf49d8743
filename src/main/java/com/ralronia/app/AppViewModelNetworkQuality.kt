/*
 * Records the call's network quality only while connected or reconnecting; other phases are
 * ignored.
 */
package com.ralronia.app

internal fun AppViewModel.applyNetworkQuality(level: String) {
    val current = _state.value.call ?: return
    if (current.phase in setOf("connected", "reconnecting")) {
        _state.value = _state.value.copy(call = current.copy(networkQuality = level))
    }
}
