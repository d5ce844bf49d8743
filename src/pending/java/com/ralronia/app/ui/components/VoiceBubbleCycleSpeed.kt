package com.ralronia.app.ui.components

/**
 * A singleton object, so this handler's identity stays stable across recompositions.
 */
private object VoiceBubbleCycleSpeed : () -> Unit {
    override fun invoke() = VoicePlaybackCoordinator.cycleSpeed()
}
