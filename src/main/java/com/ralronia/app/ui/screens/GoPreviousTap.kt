/*
 * Adapts goPrevious to a tap callback that takes an Offset. The tap position is ignored, so a tap
 * anywhere steps back.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset

private class GoPreviousTap(
    private val groups: List<StoryGroup>,
    private val storyIndex: MutableIntState,
    private val groupIndex: MutableIntState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        goPrevious(groups, storyIndex, groupIndex)
    }
}
