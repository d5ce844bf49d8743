/*
 * Callback whose float value is unused: it refreshes picture-in-picture parameters, then enters
 * picture-in-picture if the intent carries the pip extra.
 */
package com.ralronia.app

internal class UpdatePipAndEnterAction(
    private val activity: VideoPlayerActivity
) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        activity.updatePip()
        if (activity.intent.getBooleanExtra("pip", false)) {
            // Removing the extra first means later calls only refresh the parameters and never
            // enter picture-in-picture again.
            activity.intent.removeExtra("pip")
            activity.enterVideoPip()
        }
    }
}
