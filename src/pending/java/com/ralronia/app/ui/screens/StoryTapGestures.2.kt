/*
 * Story tap handling without group or dismiss parameters. Presses go to tapPauseHandler(paused),
 * and taps go to tapNavigator over the groups and the two indices.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.storyTapGestures(
    captionExpanded: MutableState<Boolean>,
    paused: MutableState<Boolean>,
    groups: List<StoryGroup>,
    storyIndex: MutableIntState,
    groupIndex: MutableIntState,
) {
    // Returning early skips installing the detector while the caption is expanded.
    if (isCaptionExpanded(captionExpanded)) return
    detectTapGestures(
        onPress = tapPauseHandler(paused),
        onTap = tapNavigator(groups, storyIndex, groupIndex),
    )
}
