/*
 * Builds a drag-release handler that may fire a swipe-down callback and then always resets the
 * drag offset.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState

@Composable
private fun SwipeDownRelease(
  onSwipeDown: () -> Unit,
  dragY: MutableFloatState,
  zoom: MutableFloatState,
): () -> Unit = {
  if (dragY.floatValue > 130f && zoom.floatValue <= 1.001f) onSwipeDown()
  dragY.floatValue = 0f
}
