/*
 * Cancels deletion just by setting deleteConfirm to false; nothing else runs.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class PostCardDismissDelete(private val deleteConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { deleteConfirm.value = false }
}
