/*
 * Renders a full-width, single-line search field bound to the shared query state, with transparent
 * container and indicator colours. Each edit goes through searchChangeHandler, which writes the
 * query before it calls onSearch, so the field shows the text the search was given.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun SearchFieldContent(query: MutableState<String>, onSearch: (String) -> Unit) {
    TextField(
        value = query.value,
        onValueChange = remember(onSearch) { searchChangeHandler(query, onSearch) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Поиск") },
        leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}
