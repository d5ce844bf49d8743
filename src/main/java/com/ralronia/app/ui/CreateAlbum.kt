/*
 * Forwards its two String arguments, p1 then p2, in order to viewModel.createAlbum.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class CreateAlbum(private val viewModel: AppViewModel) : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) {
        viewModel.createAlbum(p1, p2)
    }
}
