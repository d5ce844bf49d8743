/*
 * Builds a lazy-list item with a button that adds or removes root.id in the shared expandedThreads
 * set, and labels the button by whether the root is currently in that set.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.CommentDto

internal fun ThreadToggleButton(
    root: CommentDto,
    expandedThreads: MutableState<Set<Long>>,
    children: List<CommentDto>,
): @Composable LazyItemScope.() -> Unit = {
    // сворачивает или разворачивает ветку ответов
    val onToggle = remember(root) {
        {
            // Assigns a whole new set, and that assignment is what notifies readers of the state:
            // with root.id 5, {5, 9} becomes {9} and {9} becomes {5, 9}.
            expandedThreads.value =
                if (expandedThreads.value.contains(root.id)) {
                    expandedThreads.value - root.id
                } else {
                    expandedThreads.value + root.id
                }
        }
    }
    TextButton(
        modifier = Modifier.padding(start = 50.dp),
        onClick = onToggle,
    ) {
        // Reading the state here makes the label follow each toggle, and children.size only feeds
        // the count shown while collapsed.
        Text(
            if (expandedThreads.value.contains(root.id)) {
                "Скрыть ответы"
            } else {
                "Показать ответы · ${children.size}"
            },
        )
    }
}
