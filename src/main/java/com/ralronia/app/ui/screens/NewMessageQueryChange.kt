/*
 * Handles each edit of the search text by storing the raw value, then either running a search or
 * clearing results.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NewMessageQueryChange(
    private val onClearSearch: () -> Unit,
    private val onSearch: (String) -> Unit,
    private val query: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        query.value = value
        // Only one leading @ is removed: " @ab " becomes "ab", length 2, so results are cleared,
        // while "@@abc" becomes "@abc" and is searched.
        val searchQuery = value.trim().removePrefix("@")
        // Searches need at least three characters once a leading @ is dropped
        if (searchQuery.length < 3) {
            onClearSearch()
            return
        }
        onSearch(searchQuery)
    }
}
