/*
 * Leaves inline playback for fullscreen. It first pauses both the controller and the playing flag,
 * then calls onFullscreen if given, and otherwise opens VideoPlayerActivity with the url and the
 * controller's current position.
 */
package com.ralronia.app.ui.components

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ralronia.app.VideoPlayerActivity

internal class LynxVideoPlayerFullscreenAction(
    private val controller: LynxVideoController,
    private val onFullscreen: (() -> Unit)?,
    private val context: Context,
    private val url: String,
    private val playing: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        controller.play(false)
        setPlaying(playing, false)
        if (onFullscreen != null) onFullscreen.invoke() else {
            VideoPlayerActivity.open(context, url, controller.position)
        }
    }
}
