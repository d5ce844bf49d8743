/*
 * Full-screen video player activity that reads a URL from its launch intent, shows
 * VideoPlayerContent and manages picture-in-picture around the controller field. Its state lives
 * in Compose mutable state, which the UI and the small action classes read and write. updatePip
 * rebuilds PictureInPictureParams with a play/pause RemoteAction. That action's broadcast returns
 * to the internal receiver, which toggles playback and rebuilds the parameters. updatePip and
 * enterVideoPip both do nothing until a prepared controller exists. Position and playing state
 * survive recreation through the saved-instance bundle, and open() builds the launch intent.
 */
package com.ralronia.app

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color as AndroidColor
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.KeyEvent

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat

import com.ralronia.app.ui.components.LynxVideoController
import com.ralronia.app.ui.components.VideoVolumePlayback

class VideoPlayerActivity : ComponentActivity() {
    var controller: LynxVideoController? = null
    /**
     * Only onPictureInPictureModeChanged writes this, so it mirrors the system's
     * picture-in-picture state.
     */
    var pip by mutableStateOf(false)
        private set
    var controls by mutableStateOf(true)
    var requestedPlaying by mutableStateOf(true)
    var pipFailed by mutableStateOf(false)
    /**
     * Holds the most recent parameters from updatePip, which enterVideoPip needs before it can
     * enter the mode.
     */
    private var lastPipParams: PictureInPictureParams? = null

    /**
     * Using the package name makes the action unique to this app, and the receiver and the
     * PendingIntent must use the same string.
     */
    private val toggleAction get() = "$packageName.VIDEO_PIP_TOGGLE"

    // Play/pause action sent from the picture-in-picture window
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == toggleAction) {
                // The toggle starts from the controller's real playing state and falls back to
                // requestedPlaying only when there is no controller; for example, if the
                // controller is playing, requestedPlaying becomes false and play(false) pauses it.
                requestedPlaying = !(controller?.playing ?: requestedPlaying)
                controller?.play(requestedPlaying)
                updatePip()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        // A missing extra becomes an empty string, so the activity finishes before registering the
        // receiver or setting any content.
        if (url.isBlank()) {
            finish()
            return
        }
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = AndroidColor.BLACK
        window.navigationBarColor = AndroidColor.BLACK
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED accepts only this app's own broadcasts.
            registerReceiver(receiver, IntentFilter(toggleAction), RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, IntentFilter(toggleAction))
        }
        // A saved bundle takes priority, so recreation resumes at the saved position rather than
        // at the launch position.
        val position = savedInstanceState?.getInt(EXTRA_POSITION) ?: intent.getIntExtra(EXTRA_POSITION, 0)
        // A fresh launch always requests playback, and only a recreated instance restores the
        // saved flag.
        requestedPlaying = savedInstanceState?.getBoolean(EXTRA_PLAYING, true) ?: true
        setContent {
            VideoPlayerContent(url, this@VideoPlayerActivity, position)
        }
    }

    fun updatePip() {
        val player = controller ?: return
        if (!player.prepared) return
        // The clamp keeps extreme videos in bounds: a ratio of 3.0 becomes 2.38 and gives
        // Rational(2380, 1000), while 16:9 gives Rational(1777, 1000).
        val ratio = (controller?.aspectRatio ?: 1f).coerceIn(0.42f, 2.38f)
        val playing = controller?.playing == true
        val action = RemoteAction(
            Icon.createWithResource(this, if (playing) R.drawable.lynx_media_pause else R.drawable.lynx_media_play),
            if (playing) "Пауза" else "Воспроизвести",
            "Управление видео",
            PendingIntent.getBroadcast(this, 740, Intent(toggleAction).setPackage(packageName), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        )
        val builder = PictureInPictureParams.Builder()
            .setAspectRatio(Rational((ratio * 1000).toInt(), 1000))
            .setActions(listOf(action))
        if (Build.VERSION.SDK_INT >= 31) {
            // From API 31 the system enters picture-in-picture on its own while video plays; older
            // versions depend on onUserLeaveHint instead.
            builder.setAutoEnterEnabled(playing).setSeamlessResizeEnabled(true)
        }
        // The parameters are stored even if the system call throws, so enterVideoPip can still try
        // them.
        lastPipParams = builder.build().also { params -> runCatching { setPictureInPictureParams(params) } }
    }

    fun enterVideoPip() {
        val player = controller ?: return
        if (!player.prepared) return
        updatePip()
        val params = lastPipParams ?: return
        // A false return or an exception sets pipFailed, which the OK buttons later clear.
        if (!runCatching { enterPictureInPictureMode(params) }.getOrDefault(false)) pipFailed = true
    }

    @Suppress("DEPRECATION")
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // This covers automatic entry below API 31, and only while playing, matching the
        // auto-enter rule in updatePip.
        if (Build.VERSION.SDK_INT < 31 && controller?.playing == true) enterVideoPip()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        pip = isInPictureInPictureMode
        // Controls are shown again whenever picture-in-picture ends.
        if (!pip) controls = true
    }

    override fun onStop() {
        super.onStop()
        // Being stopped while in picture-in-picture means the window was dismissed, so the
        // activity finishes unless it is only being recreated.
        if (pip && !isChangingConfigurations) finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The first press of a volume key is consumed only when VideoVolumePlayback.startVisible()
        // returns true; repeats and other keys go to the default handling.
        if (keyCode in listOf(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN) &&
            event?.repeatCount == 0 && VideoVolumePlayback.startVisible()
        ) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onCreate reads these values back; without a controller they save position 0 and not
        // playing.
        outState.putInt(EXTRA_POSITION, controller?.position ?: 0)
        outState.putBoolean(EXTRA_PLAYING, controller?.playing == true)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // runCatching is needed because a blank URL finishes the activity before the receiver is
        // registered, and unregistering it would then throw.
        runCatching { unregisterReceiver(receiver) }
        controller?.release()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_POSITION = "position"
        private const val EXTRA_PLAYING = "playing"

        fun open(context: Context, url: String, position: Int = 0, pictureInPicture: Boolean = false) {
            val intent = Intent(context, VideoPlayerActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_POSITION, position)
                .putExtra("pip", pictureInPicture)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
