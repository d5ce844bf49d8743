/*
 * Menu action that closes the more-menu, then either calls onPip or, when onPip is null, pauses
 * playback and opens VideoPlayerActivity at the current position.
 */
package com.ralronia.app.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.VideoPlayerActivity

internal class PipOrOpenAction(
    private val onPip: (() -> Unit)?,
    private val controller: LynxVideoController,
    private val context: Context,
    private val url: String,
    private val moreMenu: MutableState<Boolean>,
    private val playing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMoreMenuOpen(moreMenu, false)
        if (onPip != null) {
            onPip()
        } else {
            // No PiP handler: pause here and continue in the full-screen player
            setPlaying(playing, false)
            controller.play(false)
            // Position is read after play(false), so it is the position at which playback was
            // paused.
            VideoPlayerActivity.open(context, url, controller.getPosition(), true)
        }
    }
}
