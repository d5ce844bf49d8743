/*
 * Callable action that sets the shared viewersOpen flag to true when invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class OpenViewersAction(private val viewersOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        viewersOpen.value = true
    }
}
