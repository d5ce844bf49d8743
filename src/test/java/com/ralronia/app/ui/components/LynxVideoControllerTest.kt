package com.ralronia.app.ui.components

import android.net.Uri
import android.os.Looper
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.Lifecycle
import com.ralronia.app.RalroNiaApplication
import com.ralronia.app.data.AppAppearancePrefs
import org.junit.Assert.assertTrue
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

// Seconds of 8 kHz mono 16-bit PCM in a WAV file in the cache: a local file the player can open.
internal fun wav(seconds: Int, name: String = "tone.wav"): File {
    val samples = 8000 * seconds
    val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
    data.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
    data.put("data".toByteArray()).putInt(samples * 2)
    repeat(samples) { data.putShort((Math.sin(it * 0.2) * 8000).toInt().toShort()) }
    val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    return File(context.cacheDir, name).apply { writeBytes(data.array()) }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [ClockedAudioTrack::class])
class LynxVideoControllerTest {
    @get:Rule
    val compose = createComposeRule()

    private lateinit var controller: LynxVideoController

    // ExoPlayer's playback thread schedules its work on Robolectric's clock, and the audio output
    // (ClockedAudioTrack) plays on it, so the wait moves the clock on as a device's would.
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(1500) {
            if (compose.runOnIdle(condition)) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        val c = controller
        fail("$what: prepared=${c.prepared} playing=${c.playing} buffering=${c.buffering} error=${c.error} position=${c.position} duration=${c.duration}")
    }

    @Test
    fun playsPausesAndSeeksALocalFile() {
        // Shorter than the controller's 15 s buffer, so the whole clip loads and playback never
        // waits on the loader.
        val uri = Uri.fromFile(wav(10)).toString()
        compose.setContent {
            controller = rememberLynxVideo(uri)
            LynxTextureVideo(controller, Modifier.size(120.dp))
        }
        compose.runOnIdle { controller.play(true) }
        waitFor("ready and playing") { controller.prepared && controller.playing }
        assertEquals(10_000, controller.duration)
        waitFor("position moving") { controller.position > 0 }

        compose.runOnIdle { controller.play(false) }
        waitFor("paused") { !controller.playing }
        // Once the playback thread has settled on the pause, the position stands still.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val pausedAt = controller.position
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(pausedAt, controller.position)
        compose.runOnIdle { controller.seekTo(6_000) }
        waitFor("seeked") { controller.position == 6_000 }
        assertFalse(controller.error)
    }

    // Robolectric runs no androidx.startup provider, so ProcessLifecycleOwner is moved here as it
    // moves on a device when the app's last activity stops and when one starts again.
    private fun process(event: Lifecycle.Event) =
        compose.runOnIdle { (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(event) }

    @Test
    @Config(application = RalroNiaApplication::class)
    fun autopauseStopsVideosWhenTheAppGoesToTheBackgroundBySwitch() {
        val uri = Uri.fromFile(wav(10)).toString()
        lateinit var round: LynxVideoController
        compose.setContent {
            controller = rememberLynxVideo(uri, mute = true)
            LynxTextureVideo(controller, Modifier.size(120.dp))
            round = rememberLynxVideo(Uri.fromFile(wav(10, "round.wav")).toString(), mute = true)
            LynxTextureVideo(round, Modifier.size(120.dp), circular = true)
        }
        process(Lifecycle.Event.ON_START)
        compose.runOnIdle { controller.play(true); round.play(true) }
        waitFor("both playing") { controller.playing && round.playing }
        // Defaults: "Видео" on, "Кружки" off.
        process(Lifecycle.Event.ON_STOP)
        waitFor("the video paused") { !controller.playing && controller.backgroundPaused }
        process(Lifecycle.Event.ON_START)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(round.playing && !controller.playing)
        AppAppearancePrefs.update(AppAppearancePrefs.current.copy(pauseVideo = false))
        compose.runOnIdle { controller.play(true) }
        waitFor("playing again") { controller.playing }
        process(Lifecycle.Event.ON_STOP)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(controller.playing && !controller.backgroundPaused)
    }
}
