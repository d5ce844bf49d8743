/*
 * Stateless shared callback that forwards to VoicePlaybackCoordinator.cycleSpeed.
 */
package com.ralronia.app.ui.components

internal object VoiceBubbleCycleSpeed : () -> Unit {
    override fun invoke() {
        VoicePlaybackCoordinator.cycleSpeed()
    }
}
