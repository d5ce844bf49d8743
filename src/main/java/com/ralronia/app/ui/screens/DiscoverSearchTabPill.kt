/*
 * Draws the Поиск pill for a lazy list row, passing selected as true only while section holds
 * "search", with DiscoverSearchSelect as its action.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralronia.app.ui.icons.LynxIcons

internal class DiscoverSearchTabPill(
    private val section: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Remembered without keys, so one handler survives recomposition and keeps its first
        // section state.
        val onClick = remember { DiscoverSearchSelect(section) }
        DiscoverSectionPill(getSection(section) == "search", "Поиск", LynxIcons.Outlined.search, onClick)
    }
}
