/*
 * Click handler that closes the row's menu, then hands deletion to the caller's callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class CommentRowDeleteAction(
    private val onDeleteRequest: () -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        onDeleteRequest()
    }
}
