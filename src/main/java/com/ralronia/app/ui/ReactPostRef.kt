/*
 * Exposes reactPost as a (Long, String) function value that forwards both arguments unchanged.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

class ReactPostRef(private val viewModel: AppViewModel) : (Long, String) -> Unit {
    override fun invoke(p1: Long, p2: String) {
        viewModel.reactPost(p1, p2)
    }
}
