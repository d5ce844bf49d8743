/*
 * Stores a measured layout width, in pixels, into a shared int state holder.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.unit.IntSize

internal class GestureWidthUpdater(
  private val gestureWidth: androidx.compose.runtime.MutableIntState,
) : (IntSize) -> Unit {
  override fun invoke(size: IntSize) {
    gestureWidth.intValue = size.width
  }
}
