/*
 * No-argument function object; each invocation calls viewModel.closeAlbum and nothing else.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class CloseAlbum(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeAlbum()
    }
}
