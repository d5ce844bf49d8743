/*
 * Renders the "groups" folder pill, selected while the shared folder state equals "groups". A
 * click stores "groups"; the label comes from LynxLocale.tr.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.LynxLocale

@Composable
internal fun LazyItemScope.GroupsFolderItem(folder: MutableState<String>) {
    val s = LynxLocale.tr("\u0413\u0440\u0443\u043f\u043f\u044b", "Groups")
    val areEqual = folder.value == "groups"
    FolderPill(s, areEqual, { folder.value = "groups" })
}
