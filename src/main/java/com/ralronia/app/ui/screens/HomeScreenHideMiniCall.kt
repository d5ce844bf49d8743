/*
 * When invoked as a callback, clears the mini-call hidden flag and then the call-minimized flag,
 * setting both to false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HomeScreenHideMiniCall(
    private val miniHidden: MutableState<Boolean>,
    private val callMinimized: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeMiniHidden(miniHidden, false)
        writeCallMinimized(callMinimized, false)
    }
}
