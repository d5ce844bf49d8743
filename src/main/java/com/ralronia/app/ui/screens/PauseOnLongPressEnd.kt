/*
 * Clears the paused flag. It is wired as the cancel callback of the long-press drag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PauseOnLongPressEnd(
    private val paused: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setPaused(paused, false)
    }
}
