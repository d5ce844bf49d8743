/*
 * Click handler for the delete item: it closes the menu and raises the deleteConfirm flag instead
 * of deleting directly.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DeleteMenuAction(
    private val menuOpen: MutableState<Boolean>,
    private val deleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        deleteConfirm.value = true
    }
}
