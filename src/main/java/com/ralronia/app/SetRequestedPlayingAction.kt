/*
 * Callback that stores the requested play state, then calls updatePip to rebuild the
 * picture-in-picture parameters.
 */
package com.ralronia.app

internal class SetRequestedPlayingAction(
    private val activity: VideoPlayerActivity
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        activity.requestedPlaying = p1
        activity.updatePip()
    }
}
