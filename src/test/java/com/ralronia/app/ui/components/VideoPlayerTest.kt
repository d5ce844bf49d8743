/*
 * Drives VideoPlayerActivity and the embedded LynxVideoPlayer under Robolectric with WAV clips
 * written by wav(), and reads playback state from activity.controller. launch() waits until the
 * controller reports prepared before it runs a test body. Every wait goes through poll(), which
 * moves the main looper clock on by 10 ms a round and sleeps briefly between rounds. control()
 * taps the video area to bring up the auto-hiding overlay before it clicks a control. The tests
 * cover looping, speed, play/pause, seeking, saving to MediaStore, the picture-in-picture toggle
 * broadcast and the intents that the embedded player starts.
 */
package com.ralronia.app.ui.components

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.percentOffset
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralronia.app.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ClockedAudioTrack::class])
class VideoPlayerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    // ExoPlayer's playback thread schedules its work on Robolectric's clock, and the audio output
    // (ClockedAudioTrack) plays on it, so the wait moves the clock on as a device's would.
    private fun poll(times: Int, condition: () -> Boolean): Boolean {
        repeat(times) {
            // runOnIdle waits for Compose to settle, then evaluates the condition on the main
            // thread.
            if (compose.runOnIdle(condition)) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The short real-time sleep lets the player's own thread run between clock steps, so
            // 1500 rounds advance 15 s of looper time and take at least 3 s.
            Thread.sleep(2)
        }
        return false
    }

    private fun waitFor(what: String, activity: VideoPlayerActivity, condition: () -> Boolean) {
        // On timeout it fails with a snapshot of the controller instead of a bare timeout, so the
        // message shows whether playback errored, stalled or never prepared.
        if (poll(1500, condition)) return
        val c = activity.controller
        fail("$what: prepared=${c?.prepared} playing=${c?.playing} error=${c?.error} position=${c?.position} duration=${c?.duration}")
    }

    private fun launch(seconds: Int, pip: Boolean, test: (VideoPlayerActivity) -> Unit) {
        // The clip travels as a file URI string in the url extra, and pip chooses whether the
        // activity starts in picture-in-picture.
        val intent = Intent(context, VideoPlayerActivity::class.java).putExtra("url", Uri.fromFile(wav(seconds, "clip$seconds.wav")).toString()).putExtra("pip", pip)
        ActivityScenario.launch<VideoPlayerActivity>(intent).use { scenario ->
            lateinit var activity: VideoPlayerActivity
            // onActivity runs its block on the main thread before it returns, so the lateinit is
            // set by the next line.
            scenario.onActivity { activity = it }
            waitFor("prepared", activity) { activity.controller?.prepared == true }
            test(activity)
        }
    }

    /**
     * Clicks the control described [description]; a tap on the video first shows hidden controls
     * (it toggles them, so a tap that came as they were showing is tapped again).
     */
    private fun control(description: String, activity: VideoPlayerActivity) {
        val shown = { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        var taps = 0
        while (!poll(200, shown)) {
            // After three taps that did not bring the control up, the fourth miss falls back to
            // the long wait, which fails the test with the controller state if the control never
            // appears.
            if (taps++ == 3) waitFor("controls shown", activity, shown)
            compose.onNodeWithContentDescription("Область видео").performClick()
        }
        compose.onNodeWithContentDescription(description).performClick()
    }

    @Test
    fun fullScreenPlayerLoopsChangesSpeedPausesPlaysSeeksAndSavesTheVideo() = launch(30, pip = false) { activity ->
        val c = activity.controller!!
        // The speed menu also holds the repeat option, so it is opened once to turn looping on and
        // again to pick 1.5×.
        control("Скорость", activity)
        compose.onNodeWithText("Повтор").performClick()
        control("Скорость", activity)
        compose.onNodeWithText("1.5×  Быстро").performClick()
        waitFor("looping at 1.5x", activity) { c.looping && c.speed == 1.5f }

        // The centre button flips playback whichever way it stands; it ends paused.
        repeat(if (c.playing) 1 else 2) {
            val wasPlaying = c.playing
            control(if (wasPlaying) "Пауза видео" else "Воспроизвести видео", activity)
            // Both the player and the activity's requested state must move away from the old
            // value, so a press that changed only one of them times out.
            waitFor(if (wasPlaying) "paused" else "playing", activity) { c.playing != wasPlaying && activity.requestedPlaying != wasPlaying }
        }
        // A tap in the middle of the seek bar seeks to half the clip.
        control("Перемотка видео", activity)
        compose.onNodeWithContentDescription("Перемотка видео").performTouchInput { click(percentOffset(0.5f, 0.5f)) }
        // A paused 30-second clip tapped at the bar's centre sits at exactly 15 000 ms, which is
        // why an exact match is required.
        waitFor("seeked", activity) { c.position == 15_000 }

        control("Дополнительно", activity)
        compose.onNodeWithText("Сохранить").performClick()
        waitFor("saved", activity) { compose.onAllNodesWithText("Видео сохранено").fetchSemanticsNodes().isNotEmpty() }
        val saved = shadowOf(context.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved.uri)
        // The test expects an .mp4 display name although the source clip is a .wav file.
        assertTrue(saved.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".mp4"))
    }

    @Test
    fun opensInPictureInPictureAndItsPipActionPausesAndPlays() = launch(240, pip = true) { activity ->
        waitFor("picture-in-picture", activity) { activity.isInPictureInPictureMode }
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

    @Test
    fun aChatsEmbeddedPlayerOpensTheVideoFullScreenAndInPictureInPicture() {
        val url = Uri.fromFile(wav(10)).toString()
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity { it.setContent { LynxVideoPlayer(url = url, embedded = true) } }
            compose.onNodeWithContentDescription("Во весь экран").performClick()
            // nextStartedActivity removes the intent it returns, so the later call sees the
            // picture-in-picture launch and not this one.
            val fullScreen = shadowOf(context).nextStartedActivity
            assertEquals(VideoPlayerActivity::class.java.name, fullScreen.component!!.className)
            assertEquals(url, fullScreen.getStringExtra("url"))
            compose.onNodeWithContentDescription("Картинка в картинке").performClick()
            // getBooleanExtra defaults to false, so a missing pip extra fails here.
            assertTrue(shadowOf(context).nextStartedActivity.getBooleanExtra("pip", false))
        }
    }
}
