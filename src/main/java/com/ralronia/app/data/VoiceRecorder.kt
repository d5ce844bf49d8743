/*
 * Records microphone audio as 96 kbps AAC in an MPEG-4 file under the cache directory. start opens
 * a fresh recording, pause and resume keep a running duration of elapsed time minus paused time,
 * and stop returns the file with its length or deletes it. Only one recorder and file are held at
 * a time.
 */
package com.ralronia.app.data

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import android.util.Log
import java.io.File

/** Local voice-note recorder writing AAC into an M4A file. */
class VoiceRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var output: File? = null
    private var startedAt = 0L
    private var pausedAt = 0L
    private var pausedTotal = 0L
    var paused: Boolean = false
        private set

    fun start(): Boolean {
        // Discards any recording still in progress, deleting its file, before opening a new one.
        stop(cancel = true)
        val file = File.createTempFile("lynx_voice_", ".m4a", context.cacheDir)
        var next: MediaRecorder? = null
        return try {
            // Android 12 and later take a Context; the setters below follow the order
            // MediaRecorder requires before prepare.
            next = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else legacyRecorder()
            next.setAudioSource(MediaRecorder.AudioSource.MIC)
            next.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            next.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            next.setAudioEncodingBitRate(96_000)
            next.setAudioSamplingRate(44_100)
            next.setOutputFile(file.absolutePath)
            next.prepare()
            next.start()
            // State is assigned only after start succeeds, so a failure leaves no active recorder.
            recorder = next
            output = file
            startedAt = SystemClock.elapsedRealtime()
            paused = false
            pausedAt = 0L
            pausedTotal = 0L
            true
        } catch (error: Throwable) {
            Log.w("LynxRecorder", "Voice recording failed: ${error.javaClass.simpleName}")
            runCatching { next?.release() }
            runCatching { file.delete() }
            false
        }
    }

    fun pause(): Boolean = try {
        // Returns false with no recording; pausing twice is a harmless success.
        val active = recorder ?: return false
        if (!paused) {
            active.pause()
            pausedAt = SystemClock.elapsedRealtime()
            paused = true
        }
        true
    } catch (_: Throwable) {
        false
    }

    fun resume(): Boolean = try {
        val active = recorder ?: return false
        if (paused) {
            active.resume()
            // Example: paused at 8,000 and resumed at 11,000 adds 3,000 ms.
            pausedTotal += SystemClock.elapsedRealtime() - pausedAt
            paused = false
        }
        true
    } catch (_: Throwable) {
        false
    }

    fun durationMs(): Int {
        val live = if (paused) pausedAt else SystemClock.elapsedRealtime()
        // Example: started at 10,000 with 2,000 ms paused, now 15,000 gives 3,000; frozen while
        // paused, capped at ten minutes.
        return (live - startedAt - pausedTotal).coerceIn(0, 600_000).toInt()
    }

    fun amplitude(): Float = try {
        ((recorder?.maxAmplitude ?: 0) / 32767f).coerceIn(0f, 1f)
    } catch (_: Throwable) {
        0f
    }

    fun stop(cancel: Boolean = false): Pair<File, Int>? {
        val active = recorder
        val file = output
        // Fields are cleared first so repeated stops return null; duration is read before paused
        // resets because durationMs depends on it.
        recorder = null
        output = null
        if (active == null || file == null) return null
        val duration = durationMs()
        paused = false
        // Each teardown step is guarded separately so a failing stop, as when nothing was
        // captured, still releases the recorder.
        try { active.stop() } catch (_: Throwable) {}
        try { active.reset() } catch (_: Throwable) {}
        try { active.release() } catch (_: Throwable) {}
        return try {
            // Cancelled recordings, those under 350 ms and empty files are deleted and yield null.
            if (!cancel && duration >= 350 && file.exists() && file.length() != 0L) file to duration
            else { file.delete(); null }
        } catch (_: Throwable) {
            runCatching { file.delete() }
            null
        }
    }

    @Suppress("DEPRECATION")
    private fun legacyRecorder(): MediaRecorder = MediaRecorder()
}
