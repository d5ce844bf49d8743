/*
 * A no-argument function object whose invocation calls the view model's clearSearch.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ClearSearchRef(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearSearch()
    }
}
