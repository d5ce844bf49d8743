package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/** Search field change handler of UserExceptionsDialog: stores the query and forwards it to onSearch. */
private class SearchQueryHandler(
    private val onSearch: (String) -> Unit,
    private val qState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(query: String) {
        // The query is stored before onSearch, so the field shows every edit, including an empty
        // query.
        qState.value = query
        onSearch(query)
    }
}
