/*
 * Handles taps on a video by seeking the shared controller and updating the state that drives a
 * seek indicator.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.geometry.Offset
import com.ralronia.app.data.AppAppearancePrefs
import com.ralronia.app.ui.components.LynxVideoController

internal class VideoSeekTapHandler(
  private val videoView: androidx.compose.runtime.MutableState<LynxVideoController?>,
  private val gestureWidth: androidx.compose.runtime.MutableIntState,
  private val seekForward: androidx.compose.runtime.MutableState<Boolean>,
  private val seekShown: androidx.compose.runtime.MutableState<Boolean>,
  private val seekToken: androidx.compose.runtime.MutableIntState,
) : (Offset) -> Unit {
  // Seeks forward on the right half and backward on the left half, by the configured number of seconds.
  override fun invoke(offset: Offset) {
    // Nothing happens until a controller exists and reports prepared.
    val controller = videoView.value?.takeIf { it.prepared } ?: return
    seekForward.value = offset.x >= gestureWidth.intValue / 2f
    // Seconds become milliseconds: with 10 seconds and position 30000, a right tap seeks to 40000
    // and a left tap to 20000.
    controller.seekTo(controller.position + (if (seekForward.value) AppAppearancePrefs.current.seekSeconds else -AppAppearancePrefs.current.seekSeconds) * 1000)
    seekShown.value = true
    // This value changes on every seek, even while seekShown is already true.
    seekToken.intValue = seekToken.intValue + 1
  }
}
