/*
 * Callable that switches full-screen calls on or off, updating the in-memory state and the stored
 * preference together.
 */
package com.ralronia.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.CallNotificationPrefs

internal class FullScreenCallsToggle(
    private val context: Context,
    private val fullScreenCallsState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override operator fun invoke(enabled: Boolean) {
        // The state is written first, so the UI changes even if storing the preference throws.
        fullScreenCallsState.value = enabled
        CallNotificationPrefs.setFullScreen(context, enabled)
    }
}
