/*
 * No-argument callback that sets the shared callMinimized flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class SetCallMinimizedTrue(
    private val callMinimized: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        callMinimized.value = true
    }
}
