/*
 * Immutable snapshot of one message's playback; the default values mean that nothing is loaded.
 */
package com.ralronia.app.ui.components

data class VoicePlaybackState(
    val key: String = "",
    val playing: Boolean = false,
    val positionMs: Int = 0,
    val durationMs: Int = 0,
    val speed: Float = 1f,
    val loading: Boolean = false,
    val title: String = "Голосовое сообщение",
    val error: Boolean = false
)
