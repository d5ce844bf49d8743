/*
 * Stores each video controller it receives in a mutable state, replacing any earlier one.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.ui.components.LynxVideoController

private class VideoViewBinder(
    private val videoView: MutableState<LynxVideoController?>,
) : (LynxVideoController) -> Unit {
    override fun invoke(controller: LynxVideoController) {
        videoView.value = controller
    }
}
