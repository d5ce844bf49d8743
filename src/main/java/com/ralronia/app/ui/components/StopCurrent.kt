/*
 * Stateless shared callback that forwards to VoicePlaybackCoordinator.stopCurrent.
 */
package com.ralronia.app.ui.components

private object StopCurrent : () -> Unit {
    override fun invoke() = VoicePlaybackCoordinator.stopCurrent()
}
