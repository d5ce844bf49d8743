/*
 * Writes each new album value into the shared state it was built with, replacing the old text.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class AlbumChanged(
    private val album: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        album.value = value
    }
}
