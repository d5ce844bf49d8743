/*
 * Callback that writes each new text straight into the shared query state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class QueryChange(private val query: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        query.value = text
    }
}
