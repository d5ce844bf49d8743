/*
 * Describes the seek control to accessibility services as a continuous progress range from 0 to
 * duration. It also provides a set-progress action that seeks through LynxVideoPlayerSeekChange,
 * using the same state holders as the drag gesture.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.setProgress

internal class LynxVideoPlayerSeekSemantics(
    private val duration: Int,
    private val seeking: MutableState<Boolean>,
    private val seek: MutableFloatState,
    private val position: MutableIntState,
    private val controller: LynxVideoController,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "Перемотка видео"
        semantics.progressBarRangeInfo = ProgressBarRangeInfo(
            current = if (isSeeking(seeking)) {
                seekValue(seek)
            } else {
                readPosition(position).coerceIn(0, duration).toFloat()
            },
            range = 0f..duration.toFloat(),
            steps = 0
        )
        // The action has no label. Each request builds a fresh LynxVideoPlayerSeekChange and
        // returns its result, which is always true.
        semantics.setProgress(null) { next ->
            LynxVideoPlayerSeekChange(controller, duration, position, controls, interaction).invoke(next)
        }
    }
}
