/*
 * Adapts a single-Uri callback to onUploadPhoto by adding the id of the album fixed at
 * construction.
 */
package com.ralronia.app.ui.screens

import android.net.Uri

import com.ralronia.app.data.AlbumDto

internal class HomeScreenPhotoUploadLambda(
    private val onUploadPhoto: (Uri, Long) -> Unit,
    private val album: AlbumDto
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        onUploadPhoto.invoke(uri, album.id)
    }
}
