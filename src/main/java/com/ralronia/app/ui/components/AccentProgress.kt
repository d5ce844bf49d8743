/*
 * Draws a playback progress bar whose accent fill width follows the shared playback state.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private class AccentProgress(
    private val accent: Color,
    private val state: State<VoicePlaybackState>,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        canvas.drawRect(Color.Transparent)
        // Fill width is width × positionMs / durationMs, with duration floored at 1 so it never
        // divides by zero: 300 px at 2000 of 8000 ms gives 75 px.
        canvas.drawRect(accent, size = Size(canvas.size.width * (state.value.positionMs.toFloat() / state.value.durationMs.coerceAtLeast(1)), canvas.size.height))
    }
}
