/*
 * No-argument action that sets the albumDialog flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class ShowAlbumDialogAction(
    val albumDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        albumDialog.value = true
    }
}
