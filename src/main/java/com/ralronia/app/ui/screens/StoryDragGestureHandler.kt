/*
 * Installs the long-press-then-drag gesture that steps between stories inside a pointer input
 * block. A long press pauses and zeroes a shared horizontal total, and each drag adds its x delta.
 * Release unpauses and switches story past the threshold, while cancel only unpauses. All four
 * callbacks share one FloatRef, created on each invocation.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlin.jvm.internal.Ref

internal class StoryDragGestureHandler(
    private val captionExpanded: MutableState<Boolean>,
    private val paused: MutableState<Boolean>,
    private val groups: List<StoryGroup>,
    private val storyIndex: MutableIntState,
    private val groupIndex: MutableIntState,
    private val group: StoryGroup,
    private val onDismiss: () -> Unit,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        // While the caption is expanded, this call installs no detector, so horizontal drags do
        // nothing.
        if (isCaptionExpanded(captionExpanded)) {
            return
        }

        val dragX = Ref.FloatRef()
        scope.detectDragGesturesAfterLongPress(
            onDragStart = PauseOnLongPressStart(
                paused = paused,
                dragX = dragX,
            ),
            onDragEnd = DragReleaseHandler(
                dragX = dragX,
                paused = paused,
                groups = groups,
                storyIndex = storyIndex,
                groupIndex = groupIndex,
                group = group,
                onDismiss = onDismiss,
            ),
            onDragCancel = PauseOnLongPressEnd(paused),
            onDrag = DragAccumulator(dragX),
        )
    }
}
