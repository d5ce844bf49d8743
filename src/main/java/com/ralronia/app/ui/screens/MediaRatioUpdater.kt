/*
 * Keeps a shared width-to-height ratio in step with each successfully loaded image.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import coil.compose.AsyncImagePainter

private class MediaRatioUpdater(
    private val mediaRatio: MutableFloatState,
) : (AsyncImagePainter.State.Success) -> Unit {
    override fun invoke(state: AsyncImagePainter.State.Success) {
        val size = state.painter.intrinsicSize
        // Unspecified (NaN) or zero sizes fail the checks and are skipped; a 4000x100 image gives
        // 40, stored as 8.
        if (size.width > 0f && size.height > 0f) mediaRatio.floatValue = (size.width / size.height).coerceIn(0.12f, 8f)
    }
}
