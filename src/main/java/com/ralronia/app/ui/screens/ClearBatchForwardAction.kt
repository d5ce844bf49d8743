/*
 * Sets the shared batchForwardOpen flag to false; repeated calls leave it false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearBatchForwardAction(private val batchForwardOpen: MutableState<Boolean>) :
    () -> Unit {
    override operator fun invoke() {
        batchForwardOpen.value = false
    }
}
