/*
 * Draws the stories pill, which shows as selected while the shared section value equals stories.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralronia.app.ui.icons.LynxIcons

@Composable
internal fun LazyItemScope.StoriesPillItem(section: MutableState<String>) {
    // The remember call has no keys, so the select handler built from the first section state is
    // reused on every recomposition.
    DiscoverSectionPill(section.value == "stories", "Истории", LynxIcons.Outlined.collections, remember { DiscoverStoriesSelect(section) })
}
