/*
 * Returns a callback that copies each new text into the query state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun queryChangeHandler(query: MutableState<String>): (String) -> Unit =
    { query.value = it }
