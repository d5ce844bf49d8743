/*
 * Text-change handler that passes the input, cut to its first 80 characters, to
 * writeCreateAlbumName.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateAlbumNameChange(
    private val name: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) { writeCreateAlbumName(name, it.take(80)) }
}
