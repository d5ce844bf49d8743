/*
 * Draws three equal-width profile tabs in one lazy list item, all backed by one shared string
 * state. A tab shows as selected when the state equals its code, "wall", "photos" or "tags". Its
 * callback writes that code, so the row recomposes with the new selection. Any other value selects
 * no tab.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UserProfileTabsItem(private val tabState: MutableState<String>) {
    @Composable
    fun LazyItemScope.Content() {
        // Each weight(1f) tab gets an equal third of the width left after the 18dp side padding
        // and the two 8dp gaps.
        Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            UserProfileTab(
                Modifier.weight(1f),
                tabState.value == "wall",
                "Публикации",
                { tabState.value = "wall" }
            )
            UserProfileTab(
                Modifier.weight(1f),
                tabState.value == "photos",
                "Медиа",
                { tabState.value = "photos" }
            )
            UserProfileTab(
                Modifier.weight(1f),
                tabState.value == "tags",
                "Отметки",
                { tabState.value = "tags" }
            )
        }
    }
}
