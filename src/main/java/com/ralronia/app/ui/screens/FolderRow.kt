/*
 * Lays out a scrolling row of folder choices that share one mutable folder key; the pills built
 * here show as selected when the key equals their own string, and set that string when tapped.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.LynxLocale

@Composable
internal fun FolderRow(folder: MutableState<String>) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        item { AllFolderItem(folder) }
        item { PersonalFolderItem(folder) }
        item { GroupsFolderItem(folder) }
        // The selected test and the click must use the same key string, or the pill never shows as
        // selected.
        item { FolderPill("Каналы", folder.value == "channels") { folder.value = "channels" } }
        item { FolderPill(LynxLocale.tr("Непрочитанные", "Unread"), folder.value == "unread") { folder.value = "unread" } }
        item { FolderPill(LynxLocale.tr("Архив", "Archive"), folder.value == "archive") { folder.value = "archive" } }
    }
}
