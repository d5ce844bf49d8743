/*
 * Callback that stores its boolean argument in the activity's controls flag.
 */
package com.ralronia.app

internal class SetControlsAction(
    private val activity: VideoPlayerActivity
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        activity.controls = p1
    }
}
