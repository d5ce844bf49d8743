/*
 * Builds a layer block that shifts content right by the drag offset, with a shadow only while that
 * offset is positive.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp

internal fun edgeBackLayer(drag: MutableFloatState): GraphicsLayerScope.() -> Unit = {
    translationX = drag.floatValue
    shadowElevation = if (drag.floatValue > 0f) 14.dp.toPx() else 0f
}
