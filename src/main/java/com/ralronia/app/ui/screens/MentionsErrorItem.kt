/*
 * Renders one padded text line for a lazy list item, with the message chosen by the shared
 * mentionsError state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class MentionsErrorItem(private val mentionsError: MutableState<Boolean>) {
    @Composable
    fun LazyItemScope.Content() {
        // True shows the load-failure text and false the no-mentions text; reading value here
        // recomposes the line when the flag changes.
        Text(if (mentionsError.value) "Не удалось загрузить отметки" else "Отметок пока нет", modifier = Modifier.padding(24.dp))
    }
}
