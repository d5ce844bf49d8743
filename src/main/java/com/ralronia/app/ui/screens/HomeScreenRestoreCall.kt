/*
 * Sets the shared callMinimized state to false each time it is invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

@Suppress("unused")
internal class HomeScreenRestoreCall(
    private val callMinimized: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        callMinimized.value = false
    }
}
