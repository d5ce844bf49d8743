package com.ralronia.app.ui.components

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Test shadow: Robolectric's AudioTrack counts every frame as played the moment it is written, so
 * ExoPlayer races through a clip as fast as it loads (to its end, or into a rebuffer on a busy
 * machine). This one plays written frames at the track's sample rate on Robolectric's clock, as a
 * device's audio output does.
 */
@Implements(AudioTrack::class)
class ClockedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedFrames = 0L
    private var startedAt = -1L

    private fun headFrames(): Long {
        val running = if (startedAt < 0) 0L else (SystemClock.uptimeMillis() - startedAt) * track.sampleRate / 1000
        return minOf(super.getPlaybackHeadPosition().toLong(), playedFrames + running)
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int = headFrames().toInt()

    @Implementation
    override fun play() {
        super.play()
        if (startedAt < 0) startedAt = SystemClock.uptimeMillis()
    }

    @Implementation
    protected fun native_pause() {
        playedFrames = headFrames()
        startedAt = -1
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedFrames = 0
        if (startedAt >= 0) startedAt = SystemClock.uptimeMillis()
    }
}
