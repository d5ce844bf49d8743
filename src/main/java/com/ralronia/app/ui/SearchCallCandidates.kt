/*
 * Callable object that passes a search query string to the view model's searchCallCandidates.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class SearchCallCandidates(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.searchCallCandidates(query)
}
