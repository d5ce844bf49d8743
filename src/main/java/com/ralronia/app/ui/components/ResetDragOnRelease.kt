/*
 * Returns a lambda that resets the shared vertical drag offset to zero.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState

@Composable
private fun ResetDragOnRelease(dragY: MutableFloatState): () -> Unit = {
  dragY.floatValue = 0f
}
