/*
 * Returns an input handler that stores the new text first and then reports it to onSearch.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun searchChangeHandler(query: MutableState<String>, onSearch: (String) -> Unit): (String) -> Unit = { value ->
    query.value = value
    onSearch(value)
}
