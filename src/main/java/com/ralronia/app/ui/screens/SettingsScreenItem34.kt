/*
 * Shows a progress bar across the item's full width as one lazy list entry; no progress value is
 * passed, so the bar animates without an end.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val SettingsScreenItem34: @Composable LazyItemScope.() -> Unit = {
    LinearProgressIndicator(
        modifier = Modifier.fillMaxWidth(),
    )
}
