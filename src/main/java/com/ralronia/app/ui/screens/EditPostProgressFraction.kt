/*
 * When invoked, returns the current value of the wrapped float state, read fresh on each call.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableFloatState

internal class EditPostProgressFraction(
    private val progressState: MutableFloatState,
) : () -> Float {
    override fun invoke(): Float = progressState.floatValue
}
