/*
 * Forwards each new query text, with the held query state, to setQuery.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class QueryChange(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setQuery(query = query, value = value)
    }
}
