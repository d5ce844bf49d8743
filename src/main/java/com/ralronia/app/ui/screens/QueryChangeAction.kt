/*
 * Writes each new string straight into the shared query state, replacing its previous value.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class QueryChangeAction(private val query: MutableState<String>) : (String) -> Unit {
    override operator fun invoke(it: String) {
        query.value = it
    }
}
