/*
 * Adapts AppViewModel.globalSearch into a (String) -> Unit value, forwarding the query text
 * unchanged.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class GlobalSearchRef(
    private val viewModel: AppViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.globalSearch(p1)
}
