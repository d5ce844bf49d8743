/*
 * Function object that passes the given albumId unchanged to viewModel.deleteAlbum.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class DeleteAlbum(private val viewModel: AppViewModel) : (Long) -> Unit {
    override fun invoke(albumId: Long) {
        viewModel.deleteAlbum(albumId)
    }
}
