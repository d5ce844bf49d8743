/*
 * Callback object; each invocation sets the shared batchForwardOpen state true and never resets
 * it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class OpenBatchForward(private val batchForwardOpen: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        batchForwardOpen.value = true
    }
}
