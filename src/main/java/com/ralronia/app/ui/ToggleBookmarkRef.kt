/*
 * Exposes toggleBookmark as a one-argument function value that forwards its Long unchanged.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

class ToggleBookmarkRef(private val viewModel: AppViewModel) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        viewModel.toggleBookmark(p1)
    }
}
