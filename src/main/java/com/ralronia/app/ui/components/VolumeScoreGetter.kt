/*
 * Calls whichever function the state holds at invocation time and returns its Float.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.State

private class VolumeScoreGetter(
    private val volumeScore: State<() -> Float>
) : () -> Float {
    override fun invoke(): Float = volumeScore.value()
}
