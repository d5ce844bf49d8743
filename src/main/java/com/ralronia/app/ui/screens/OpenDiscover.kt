/*
 * No-argument callback that sets the shared discoverOpen flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class OpenDiscover(
    private val discoverOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        discoverOpen.value = true
    }
}
