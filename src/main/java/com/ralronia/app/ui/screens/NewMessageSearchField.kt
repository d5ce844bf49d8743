/*
 * Draws a single-line search box bound to the shared query state, with an "@" leading label and a
 * placeholder. Each edit goes to a NewMessageQueryChange, which writes the text back into query
 * and then calls onSearch or onClearSearch.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

private class NewMessageSearchField(
    private val onClearSearch: () -> Unit,
    private val onSearch: (String) -> Unit,
    private val query: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextField(
            value = query.value,
            onValueChange = remember(onClearSearch, onSearch) {
                NewMessageQueryChange(onClearSearch, onSearch, query)
            },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Search by Lynx handle or name") },
            leadingIcon = { Text("@") },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
    }
}
