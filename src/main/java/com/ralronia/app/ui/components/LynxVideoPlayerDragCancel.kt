/*
 * On a cancelled seek drag, only the seeking flag is cleared and playback position stays
 * untouched.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

internal class LynxVideoPlayerDragCancel(
    private val seeking: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = setSeeking(seeking, false)
}
