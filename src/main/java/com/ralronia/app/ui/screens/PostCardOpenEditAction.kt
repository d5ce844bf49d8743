/*
 * Closes the menu and opens editing by writing false, then true, into two MutableState flags the
 * caller supplies.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PostCardOpenEditAction(
    private val menuOpen: MutableState<Boolean>,
    private val editOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        editOpen.value = true
    }
}
