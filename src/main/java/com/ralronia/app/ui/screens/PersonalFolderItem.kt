/*
 * Renders a folder pill labelled with "Private" as its second variant, but it compares against and
 * stores the key "personal", so other code must match that key.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.LynxLocale

@Composable
internal fun LazyItemScope.PersonalFolderItem(folder: MutableState<String>) {
    val s = LynxLocale.tr("\u041b\u0438\u0447\u043d\u044b\u0435", "Private")
    val areEqual = folder.value == "personal"
    FolderPill(s, areEqual, { folder.value = "personal" })
}
