/*
 * Draws a rounded, single-line search field in a lazy list item that reads and writes a shared
 * query state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** The search query field. */
@Composable
internal fun LazyItemScope.CommunityQueryField(query: MutableState<String>) {
    // The handler is remembered without keys, so it keeps writing to the first query state passed
    // in, even if a different one is supplied later.
    OutlinedTextField(
        value = query.value,
        onValueChange = remember { queryChangeHandler(query) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Поиск") },
        singleLine = true,
        shape = CircleShape,
    )
}
