/*
 * When onPip is given, hands off to it without pausing. Otherwise it pauses the playing flag and
 * the controller, then opens VideoPlayerActivity at the current position with an extra true
 * argument.
 */
package com.ralronia.app.ui.components

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ralronia.app.VideoPlayerActivity

internal class LynxVideoPlayerPipAction(
    private val onPip: (() -> Unit)?,
    private val controller: LynxVideoController,
    private val context: Context,
    private val url: String,
    private val playing: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (onPip != null) onPip.invoke() else {
            setPlaying(playing, false)
            controller.play(false)
            VideoPlayerActivity.open(context, url, controller.position, true)
        }
    }
}
