/*
 * Installs vertical drag handling for a story. Each vertical delta goes to an action that works on
 * dragY, and cancel and end each go to their own action. The end action also receives the story,
 * the dismiss callback and the viewers-open flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import com.ralronia.app.data.StoryDto

internal class StoryVerticalDragGesture(
    private val captionExpanded: MutableState<Boolean>,
    private val story: StoryDto,
    private val onDismiss: () -> Unit,
    private val dragY: MutableFloatState,
    private val viewersOpen: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        // An expanded caption skips installing the detector during this call.
        if (isCaptionExpanded(captionExpanded)) {
            return
        }

        scope.detectVerticalDragGestures(
            onDragEnd = StoryDragEndAction(
                story = story,
                onDismiss = onDismiss,
                dragY = dragY,
                viewersOpen = viewersOpen,
            ),
            onDragCancel = StoryDragCancelAction(dragY),
            onVerticalDrag = StoryVerticalDragAction(dragY),
        )
    }
}
