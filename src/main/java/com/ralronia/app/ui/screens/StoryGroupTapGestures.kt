/*
 * Installs tap handling on a story group view. Pressing sets paused to true until the pointer is
 * released or the gesture is cancelled. A tap calls goNext with the group, the group list,
 * onDismiss and both indices.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.storyGroupTapGestures(
    captionExpanded: MutableState<Boolean>,
    paused: MutableState<Boolean>,
    group: StoryGroup,
    groups: List<StoryGroup>,
    onDismiss: () -> Unit,
    storyIndex: MutableIntState,
    groupIndex: MutableIntState,
) {
    // This check runs once on entry, so while the caption is expanded no tap detector is
    // installed.
    if (isCaptionExpanded(captionExpanded)) return
    detectTapGestures(
        // Holding the story pauses it until the pointer is released.
        onPress = {
            setPaused(paused, true)
            tryAwaitRelease()
            setPaused(paused, false)
        },
        onTap = { goNext(group, groups, onDismiss, storyIndex, groupIndex) },
    )
}
