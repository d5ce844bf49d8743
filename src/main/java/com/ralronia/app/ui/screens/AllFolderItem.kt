/*
 * Renders the "all" folder pill. It shows as selected while the shared folder state is "all", and
 * a click writes "all" into that state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.LynxLocale

@Composable
internal fun LazyItemScope.AllFolderItem(folder: MutableState<String>) {
    val s = LynxLocale.tr("\u0412\u0441\u0435", "All")
    val areEqual = folder.value == "all"
    FolderPill(s, areEqual, { folder.value = "all" })
}
