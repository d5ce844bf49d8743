/*
 * Zero-argument callback that sets the activity's pipFailed flag back to false.
 */
package com.ralronia.app

internal class ClearPipFailedButtonAction(
    private val activity: VideoPlayerActivity
) : () -> Unit {
    override fun invoke() {
        activity.pipFailed = false
    }
}
