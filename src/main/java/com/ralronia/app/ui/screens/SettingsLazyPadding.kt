/*
 * Hosts the settings sections in a lazy column that fills the screen and is inset by the padding
 * it receives. The column adds its own spacing and hands every other parameter to
 * SettingsLazyContent unchanged.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SettingsLazyPadding(
    padding: PaddingValues,
    lastSeenPrivacy: String,
    followingPrivacy: String,
    followersPrivacy: String,
    page: MutableState<SettingsPage>,
    privacy: String,
    fullScreenCalls: MutableState<Boolean>,
    context: Context,
) {
    // The padding modifier keeps the list inside the given insets. contentPadding adds 14dp at the
    // sides and 8dp at the top and bottom inside the scroll area, and spacedBy puts 14dp between
    // items.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // This function only sets up layout; the section content comes from here.
        SettingsLazyContent(lastSeenPrivacy, followingPrivacy, followersPrivacy, page, privacy, fullScreenCalls, context)
    }
}
