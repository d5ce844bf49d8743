/*
 * Renders CameraPlaybackSettings with the "camera" argument as one lazy list item.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val SettingsScreenItem31: @Composable LazyItemScope.() -> Unit = {
    CameraPlaybackSettings("camera")
}
