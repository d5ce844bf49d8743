/*
 * Fills one lazy list item by calling AnimationSettingsSection with no arguments.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val SettingsScreenItem33: @Composable LazyItemScope.() -> Unit = {
    AnimationSettingsSection()
}
