/*
 * Callable object that hands an AlbumDto unchanged to the view model's openAlbum method.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import com.ralronia.app.data.AlbumDto

internal class OpenAlbum(private val viewModel: AppViewModel) : (AlbumDto) -> Unit {
    override fun invoke(album: AlbumDto) = viewModel.openAlbum(album)
}
