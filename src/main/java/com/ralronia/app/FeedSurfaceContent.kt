/*
 * Fills the whole screen with a Material3 Surface and renders UiProbeContent inside it, passing
 * the activity and feed image straight through.
 */
package com.ralronia.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.io.File

@Composable
internal fun FeedSurfaceContent(
    activity: UiProbeActivity,
    feedImage: File
) {
    Surface(
        modifier = Modifier.fillMaxSize()
    ) { UiProbeContent(activity, feedImage) }
}
