/*
 * Stateless shared callback that forwards to VoicePlaybackCoordinator.toggleCurrent.
 */
package com.ralronia.app.ui.components

private object ToggleCurrent : () -> Unit {
    override fun invoke() = VoicePlaybackCoordinator.toggleCurrent()
}
