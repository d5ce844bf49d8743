/*
 * Handles a removal result. It always clears the busy flag, then either resets ownRemoval to null
 * on success or sets ownRemovalFailed on failure. A success never clears an earlier failure flag.
 */
package com.ralronia.app.ui.screens

private class OwnRemovalResultHandler(
    private val ownRemovalBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val ownRemoval: androidx.compose.runtime.MutableState<Boolean?>,
    private val ownRemovalFailed: androidx.compose.runtime.MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        ownRemovalBusy.value = false
        if (success) {
            ownRemoval.value = null
        } else {
            ownRemovalFailed.value = true
        }
    }
}
