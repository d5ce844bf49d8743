/*
 * No-argument callback that sets the shared newMessageOpen flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class OpenNewMessage(
    private val newMessageOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        newMessageOpen.value = true
    }
}
