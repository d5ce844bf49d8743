/*
 * Draws the Сохранённое pill for a lazy list row, passing selected as true only while section
 * holds "saved", with DiscoverSavedSelect as its action.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralronia.app.ui.icons.LynxIcons

internal class DiscoverSavedTabPill(
    private val section: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Remembered without keys, so one handler survives recomposition and keeps its first
        // section state.
        val onClick = remember { DiscoverSavedSelect(section) }
        DiscoverSectionPill(getSection(section) == "saved", "Сохранённое", LynxIcons.Outlined.bookmarkBorder, onClick)
    }
}
