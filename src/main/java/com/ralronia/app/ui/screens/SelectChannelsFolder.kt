package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * A no-argument callback that selects the "channels" folder by writing that key into the shared
 * state.
 */
internal class SelectChannelsFolder(
    private val folder: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        folder.value = "channels"
    }
}
