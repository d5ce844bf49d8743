/*
 * Closes the discover view by setting its shared flag to false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseDiscover(
    private val discoverOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        discoverOpen.value = false
    }
}
