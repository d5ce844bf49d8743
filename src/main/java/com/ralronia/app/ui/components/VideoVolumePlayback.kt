/*
 * Keeps a registry of videos, each stored under a caller-chosen key with a visible-area supplier
 * and a start action, and on request starts the most visible one. Entries stay until their key is
 * unregistered.
 */
package com.ralronia.app.ui.components

import com.ralronia.app.data.AppAppearancePrefs

object VideoVolumePlayback {
    private val candidates = linkedMapOf<Any, Candidate>()

    fun register(key: Any, visibleArea: () -> Float, start: () -> Unit) {
        // Registering an existing key replaces its entry and keeps its original insertion
        // position.
        candidates[key] = Candidate(visibleArea, start)
    }

    fun unregister(key: Any) {
        candidates.remove(key)
    }

    // Starts the registered video with the largest visible area, unless voice playback is active
    fun startVisible(): Boolean {
        if (!AppAppearancePrefs.current.volumeUnmute) return false
        if (VoicePlaybackCoordinator.state.value.playing || VoicePlaybackCoordinator.state.value.loading) return false
        // Areas are read fresh on each call, and non-positive ones are dropped. On a tie, the
        // earliest registered entry wins, so areas 0.4, 0.7, 0.7 pick the second. With no
        // candidates left, the method returns false.
        val next = candidates.entries
            .map { it.value to it.value.visibleArea() }
            .filter { it.second > 0f }
            .maxByOrNull { it.second }
            ?.first
            ?: return false
        next.start()
        return true
    }

    private data class Candidate(
        val visibleArea: () -> Float,
        val start: () -> Unit
    )
}
