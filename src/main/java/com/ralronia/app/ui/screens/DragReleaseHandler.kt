/*
 * When a drag ends, unpauses the story. If the summed horizontal distance exceeds 56, it goes to
 * the previous story for a rightward drag or to the next for a leftward one; shorter drags only
 * unpause.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref
import kotlin.math.abs

internal class DragReleaseHandler(
    private val dragX: Ref.FloatRef,
    private val paused: MutableState<Boolean>,
    private val groups: List<StoryGroup>,
    private val storyIndex: MutableIntState,
    private val groupIndex: MutableIntState,
    private val group: StoryGroup,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        setPaused(paused, false)
        // A horizontal drag past the threshold switches to the previous or next story.
        if (abs(dragX.element) > 56f) {
            // A positive total means a rightward drag. For example, +80 steps back and -80 steps
            // forward.
            if (dragX.element > 0f) {
                goPrevious(groups, storyIndex, groupIndex)
            } else {
                goNext(group, groups, onDismiss, storyIndex, groupIndex)
            }
        }
    }
}
