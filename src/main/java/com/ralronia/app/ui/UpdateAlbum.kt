/*
 * Forwards albumId with the nullable title and description, passing nulls through unchanged, to
 * viewModel.updateAlbum.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class UpdateAlbum(private val viewModel: AppViewModel) : (Long, String?, String?) -> Unit {
    override fun invoke(albumId: Long, title: String?, description: String?) {
        viewModel.updateAlbum(albumId, title, description)
    }
}
