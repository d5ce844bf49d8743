/*
 * Click handler that calls onCreate with the album name and privacy, but only when
 * readCreateAlbumName returns non-blank text.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateAlbumConfirm(
    private val onCreate: (String, String) -> Unit,
    private val name: MutableState<String>,
    private val privacy: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        if (readCreateAlbumName(name).isNotBlank()) onCreate(
            readCreateAlbumName(name),
            readCreateAlbumPrivacy(privacy),
        )
    }
}
