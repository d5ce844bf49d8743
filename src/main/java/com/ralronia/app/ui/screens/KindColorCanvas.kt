/*
 * Draw callback that paints a circle, centred with the default radius, in storageColor's color for
 * the kind.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.graphics.drawscope.DrawScope
import com.ralronia.app.data.MediaKind

internal class KindColorCanvas(
    private val kind: MediaKind,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        canvas.drawCircle(color = storageColor(kind))
    }
}
