/*
 * Shows a row of three profile tabs and keeps the chosen tab key in a shared MutableState.
 * ProfileTabsItem reads the current value into ProfileTabs, and each tab's click writes its key
 * back into that state.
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
import com.ralronia.app.data.LynxLocale

// Tabs: Posts / Media / Tags
@Composable
private fun ProfileTabs(tab: String, onTab: (String) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1f on each tab splits the row's width evenly. A tab is selected only on an exact
        // key match, so any other value leaves all three unselected.
        UserProfileTab(Modifier.weight(1f), tab == "posts", LynxLocale.tr("Публикации", "Posts")) { onTab("posts") }
        UserProfileTab(Modifier.weight(1f), tab == "media", LynxLocale.tr("Медиа", "Media")) { onTab("media") }
        UserProfileTab(Modifier.weight(1f), tab == "tags", LynxLocale.tr("Отметки", "Tags")) { onTab("tags") }
    }
}

// List item holding the tab row; writes the selected tab back into the state
internal class ProfileTabsItem(
    val tab: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading tab.value here makes this item recompose when the selection changes.
        ProfileTabs(tab = tab.value, onTab = { tab.value = it })
    }
}
