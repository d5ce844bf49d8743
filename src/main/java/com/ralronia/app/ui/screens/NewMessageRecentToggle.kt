/*
 * Flips the shared recentFirst flag on each call, so two calls restore the original value.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class NewMessageRecentToggle(
    private val recentFirst: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        recentFirst.value = !recentFirst.value
    }
}
