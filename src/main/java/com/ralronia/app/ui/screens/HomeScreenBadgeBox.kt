/*
 * Draws a Material 3 Badge holding the stored count, and hands the Badge content's RowScope
 * receiver to HomeScreenBadgeText.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.runtime.Composable

internal class HomeScreenBadgeBox(
    private val badge: Int,
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        Badge(content = { HomeScreenBadgeText(badge = badge)(this) })
    }
}
