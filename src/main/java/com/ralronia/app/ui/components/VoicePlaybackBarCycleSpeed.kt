/*
 * Stateless callback that forwards to VoicePlaybackCoordinator.cycleSpeed, the same as
 * VoiceBubbleCycleSpeed.
 */
package com.ralronia.app.ui.components

internal object VoicePlaybackBarCycleSpeed : () -> Unit {
    override fun invoke() {
        VoicePlaybackCoordinator.cycleSpeed()
    }
}
