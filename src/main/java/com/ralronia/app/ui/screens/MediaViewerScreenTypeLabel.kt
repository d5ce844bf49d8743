/*
 * A composable title that shows bold "Видео" when isVideo is true and bold "Фотография" otherwise.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

private class MediaViewerScreenTypeLabel(
    private val isVideo: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // isVideo is fixed for each instance, so this label changes only when a new instance is
        // built.
        Text(
            text = if (isVideo) "Видео" else "Фотография",
            fontWeight = FontWeight.Bold,
        )
    }
}
