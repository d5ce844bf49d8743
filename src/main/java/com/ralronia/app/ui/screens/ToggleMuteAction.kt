/*
 * Click action that flips mute on the current video controller.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.ui.components.LynxVideoController

private class ToggleMuteAction(private val videoView: MutableState<LynxVideoController?>) : () -> Unit {
  override fun invoke() {
                val video = videoView.value
                // With no controller set yet there is nothing to toggle, so taps before a player
                // exists do nothing.
                if (video != null) {
                  video.changeMute(!video.muted)
                }
              }
}
