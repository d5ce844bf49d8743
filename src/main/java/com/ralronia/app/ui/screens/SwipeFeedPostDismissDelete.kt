/*
 * Cancels the swipe delete prompt by clearing deleteConfirm and leaves the drag state alone.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class SwipeFeedPostDismissDelete(private val deleteConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { deleteConfirm.value = false }
}
