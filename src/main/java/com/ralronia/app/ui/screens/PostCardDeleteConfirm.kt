/*
 * Closes the delete confirmation by setting deleteConfirm to false, then runs onDelete only if it
 * is not null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class PostCardDeleteConfirm(private val onDelete: (() -> Unit)?, private val deleteConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { deleteConfirm.value = false; onDelete?.invoke() }
}
