/*
 * Zero-argument callback that sets the activity's pipFailed flag back to false.
 */
package com.ralronia.app

internal class ClearPipFailedAction(
    private val activity: VideoPlayerActivity
) : () -> Unit {
    override fun invoke() {
        activity.pipFailed = false
    }
}
