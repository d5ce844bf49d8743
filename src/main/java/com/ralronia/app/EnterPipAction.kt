/*
 * Zero-argument callback that asks the activity to enter picture-in-picture via enterVideoPip.
 */
package com.ralronia.app

internal class EnterPipAction(
    private val activity: VideoPlayerActivity
) : () -> Unit {
    override fun invoke() {
        activity.enterVideoPip()
    }
}
