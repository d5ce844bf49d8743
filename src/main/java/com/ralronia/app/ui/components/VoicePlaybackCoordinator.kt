/*
 * Plays one voice message at a time through a single MediaPlayer and publishes its progress as a
 * StateFlow of VoicePlaybackState. toggle loads a new message: it stops any previous one, requests
 * audio focus, then prepares the player asynchronously. toggleCurrent, pause, seek, skip and
 * cycleSpeed then act on the player that is loaded. toggle, toggleCurrent, seek and stopCurrent
 * re-post themselves to the main looper when called from another thread. A self-rescheduling tick
 * polls the playback position while playing; stopCurrent tears everything down, and fail does the
 * same but keeps the old state flagged as an error.
 */
package com.ralronia.app.ui.components

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Handler
import android.os.Looper
import com.ralronia.app.data.PowerSavingPrefs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object VoicePlaybackCoordinator {

    private val _state = MutableStateFlow(VoicePlaybackState())
    val state: StateFlow<VoicePlaybackState> = _state.asStateFlow()

    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var manager: AudioManager? = null
    private var focus: AudioFocusRequest? = null
    /**
     * True only from the prepared callback until the next stopCurrent; seek, skip, cycleSpeed and
     * the resume path of toggleCurrent depend on it.
     */
    private var prepared = false
    /**
     * Holds whether playback is wanted; while preparing, toggleCurrent flips it and the prepared
     * listener reads it to decide whether to start.
     */
    private var requestedPlaying = false
    // The last message asked for, so a failed load can be tried again.
    private var lastRequest: (() -> Unit)? = null

    /**
     * Reschedules itself only while the state says playing, so clearing playing or removing
     * callbacks ends the loop; a non-positive reported duration becomes 1.
     */
    private val tick = object : Runnable {
        override fun run() {
            val p = player ?: return
            if (_state.value.playing) {
                runCatching {
                    _state.value = _state.value.copy(
                        positionMs = p.currentPosition,
                        durationMs = p.duration.coerceAtLeast(1)
                    )
                }
                // Polls every 400 ms in power-saving mode and every 120 ms otherwise.
                handler.postDelayed(this, if (PowerSavingPrefs.current.lowerRealtimeVisualRate) 400L else 120L)
            }
        }
    }

    fun toggle(
        context: Context,
        key: String,
        url: String,
        duration: Int,
        title: String
    ) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { toggle(context, key, url, duration, title) }
            return
        }
        if (url.isBlank()) return
        val app = context.applicationContext
        // Captures the application context rather than the caller's context, so retry can repeat
        // this exact load.
        lastRequest = { toggle(app, key, url, duration, title) }
        // The same key with a live player is played or paused in place; a different key, or no
        // player, falls through to a fresh load.
        if (_state.value.key == key && player != null) {
            toggleCurrent()
            return
        }
        // stopCurrent sets focus to null, so a new focus request is built for each load; the focus
        // == req check then ignores callbacks from earlier, abandoned requests.
        stopCurrent()
        val audio = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        manager = audio
        // Declared lateinit so the listener lambda can refer to the request it is being built
        // into.
        lateinit var req: AudioFocusRequest
        req = focus ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            .setOnAudioFocusChangeListener({ change ->
                // Only react to losses of the request that is still current
                if (focus == req && change in listOf(AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)) pause()
            }, handler).build().also { focus = it }
        // When focus is denied, the method returns with no player and the state left at its
        // defaults by stopCurrent, and no lease is claimed.
        if (audio.requestAudioFocus(req) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return
        MediaAudioLease.claim(this) { stopCurrent() }
        requestedPlaying = true
        val next = MediaPlayer()
        player = next
        // For example, a duration of -5 shows as 0 until the prepared listener replaces it with
        // mp.duration.
        _state.value = VoicePlaybackState(key, durationMs = duration.coerceAtLeast(0), title = title, loading = true)
        next.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
        next.setOnPreparedListener { mp ->
            if (player !== mp) return@setOnPreparedListener
            prepared = true
            runCatching {
            if (requestedPlaying) mp.start()
            // playing mirrors requestedPlaying, so a pause tapped during loading leaves the
            // message prepared but paused.
            _state.value = _state.value.copy(durationMs = mp.duration, playing = requestedPlaying, loading = false)
            handler.removeCallbacks(tick); handler.post(tick)
            }.onFailure { fail() }
        }
        next.setOnCompletionListener { mp -> if (player === mp) stopCurrent() }
        // Returning true marks the error as handled, so MediaPlayer does not also fire the
        // completion listener.
        next.setOnErrorListener { mp, _, _ -> if (player === mp) fail(); true }
        runCatching { next.setDataSource(url); next.prepareAsync() }.onFailure { fail() }
    }

    // Stops playback but keeps the previous state visible, flagged as an error
    private fun fail() {
        // Read before stopCurrent resets the state to its defaults.
        val old = _state.value
        stopCurrent()
        _state.value = old.copy(playing = false, loading = false, error = true)
    }

    /**
     * Keeps the player and the audio focus request; only the tick and the lease are dropped.
     */
    fun pause() {
        requestedPlaying = false
        runCatching { player?.pause() }
        handler.removeCallbacks(tick)
        MediaAudioLease.release(this)
        _state.value = _state.value.copy(playing = false)
    }

    fun toggleCurrent() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { toggleCurrent() }
            return
        }
        val p = player ?: return
        // Still preparing: the prepared listener applies the requested state
        if (!prepared) {
            requestedPlaying = !requestedPlaying
            return
        }
        if (_state.value.playing) pause() else {
            runCatching {
            val audio = manager
            val request = focus
            // Asks for focus again on resume; if the manager or the request is null, playback
            // starts without a request.
            if (audio != null && request != null && audio.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return
            MediaAudioLease.claim(this) { stopCurrent() }
            requestedPlaying = true
            p.start(); _state.value = _state.value.copy(playing = true)
            handler.removeCallbacks(tick); handler.post(tick)
            }.onFailure { fail() }
        }
    }

    fun seek(key: String, fraction: Float) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { seek(key, fraction) }
            return
        }
        if (_state.value.key != key || !prepared) return
        // For example, durationMs 60000 and fraction 0.25 give 15000; a fraction of 1.4 is clamped
        // to 1, giving 60000.
        val target = (_state.value.durationMs * fraction.coerceIn(0f, 1f)).toInt()
        runCatching {
            player?.seekTo(target.toLong(), MediaPlayer.SEEK_CLOSEST)
            // Updated at once so the position jumps before the next tick.
            _state.value = _state.value.copy(positionMs = target)
        }
    }

    /** Moves the loaded message by [deltaMs] (negative goes back), within its length. */
    fun skip(deltaMs: Int) {
        val state = _state.value
        if (!prepared || state.durationMs <= 0) return
        // For example, position 5000, delta -10000 and duration 60000 give about -0.083, which
        // seek clamps to 0.
        seek(state.key, (state.positionMs + deltaMs).toFloat() / state.durationMs)
    }

    /** Loads the message whose playback failed again. */
    fun retry() {
        // Because fail released the player, this repeats the whole load with the same arguments.
        if (_state.value.error) lastRequest?.invoke()
    }

    fun stopCurrent() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { stopCurrent() }
            return
        }
        // The tick is removed and the player field cleared first, so the tick and listeners see no
        // current player; each teardown call has its own runCatching so one throw cannot skip
        // release.
        handler.removeCallbacks(tick)
        val old = player
        player = null
        prepared = false
        requestedPlaying = false
        MediaAudioLease.release(this)
        old?.setOnPreparedListener(null)
        old?.setOnCompletionListener(null)
        old?.setOnErrorListener(null)
        runCatching { old?.setVolume(0f, 0f); if (old?.isPlaying == true) old.stop() }
        runCatching { old?.reset() }
        runCatching { old?.release() }
        val request = focus
        focus = null
        if (request != null) manager?.abandonAudioFocusRequest(request)
        // Also resets speed to 1f and error to false.
        _state.value = VoicePlaybackState()
    }

    fun cycleSpeed(): Float {
        // Steps 1 → 1.5 → 2 → 1; in-between values go to the next step, so 1.3 becomes 2.
        val next = when {
            _state.value.speed < 1.25f -> 1.5f
            _state.value.speed < 1.75f -> 2f
            else -> 1f
        }
        // If nothing is prepared, the speed in the state stays unchanged even though next is
        // returned; after setting the speed, a player that should not be playing is paused again.
        if (prepared) {
            runCatching {
                player?.playbackParams = PlaybackParams().setSpeed(next)
                if (!_state.value.playing) player?.pause()
                _state.value = _state.value.copy(speed = next)
            }
        }
        return next
    }
}
