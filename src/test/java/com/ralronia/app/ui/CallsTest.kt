package com.ralronia.app.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralronia.app.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    // Some minutes of 8 kHz mono 16-bit PCM in a WAV file: a local file the player can open.
    private fun wav(seconds: Int): File {
        val samples = 8000 * seconds
        val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        data.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        data.put("data".toByteArray()).putInt(samples * 2)
        repeat(samples) { data.putShort((Math.sin(it * 0.2) * 8000).toInt().toShort()) }
        return File(context.cacheDir, "clip.wav").apply { writeBytes(data.array()) }
    }

    // ExoPlayer's playback thread schedules its work on Robolectric's clock, so the wait moves the
    // clock on as a device's would.
    private fun waitFor(what: String, activity: VideoPlayerActivity, condition: () -> Boolean) {
        repeat(1500) {
            if (compose.runOnIdle(condition)) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        val c = activity.controller
        fail("$what: prepared=${c?.prepared} playing=${c?.playing} error=${c?.error} position=${c?.position} duration=${c?.duration}")
    }

    @Test
    fun videoPlayerOpensALocalVideoAndItsPipActionPausesAndPlays() {
        val intent = Intent(context, VideoPlayerActivity::class.java)
            .putExtra("url", Uri.fromFile(wav(240)).toString())
        ActivityScenario.launch<VideoPlayerActivity>(intent).use { scenario ->
            lateinit var activity: VideoPlayerActivity
            scenario.onActivity { activity = it }
            waitFor("prepared", activity) { activity.controller?.prepared == true }
            // The play/pause action of the picture-in-picture window flips playback each time.
            val toggle = Intent("${context.packageName}.VIDEO_PIP_TOGGLE").setPackage(context.packageName)
            repeat(3) {
                val wasPlaying = compose.runOnIdle { activity.controller!!.playing }
                compose.runOnIdle { activity.sendBroadcast(toggle) }
                waitFor(if (wasPlaying) "paused" else "playing", activity) {
                    activity.controller!!.let { it.playing != wasPlaying && it.position < it.duration }
                }
                assertEquals(!wasPlaying, activity.requestedPlaying)
            }
        }
    }
}
