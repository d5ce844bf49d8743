/*
 * Maps a tap's x position, against half the last measured gesture width, to goPrevious or goNext
 * story navigation.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.geometry.Offset

internal class TapNavigationHandler(
  private val gestureWidth: androidx.compose.runtime.MutableIntState,
  private val groups: List<StoryGroup>,
  private val storyIndex: androidx.compose.runtime.MutableIntState,
  private val groupIndex: androidx.compose.runtime.MutableIntState,
  private val group: StoryGroup,
  private val onDismiss: () -> Unit,
) : (Offset) -> Unit {
  // A tap on the left half goes back, anywhere else goes forward.
  override fun invoke(offset: Offset) {
    // While the width is still 0, no non-negative x falls left of center, so every tap goes
    // forward.
    if (offset.x < gestureWidth.intValue / 2f) goPrevious(groups, storyIndex, groupIndex) else goNext(group, groups, onDismiss, storyIndex, groupIndex)
  }
}
