/*
 * Zero-argument callback that calls finish() on the given VideoPlayerActivity.
 */
package com.ralronia.app

internal class FinishActivityAction(
    private val activity: VideoPlayerActivity
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
