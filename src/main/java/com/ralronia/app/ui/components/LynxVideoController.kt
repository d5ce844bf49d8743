/*
 * Drives one ExoPlayer drawn into a TextureView and mirrors its playback state into Compose state
 * that screens read and act on. The player is built lazily on the first attach, seeded from the
 * current mute, loop, speed, position and desired-play fields, and a Player.Listener writes player
 * events back into those fields. Playing or unmuting claims MediaAudioLease with a callback that
 * pauses and mutes this controller; pausing, muting, ending, failing or releasing gives the lease
 * back. release drops the player but keeps the position, so a later attach resumes there. A
 * companion set of attached controllers lets the app pause round or rectangular videos when it
 * goes to the background.
 */
package com.ralronia.app.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import android.view.View
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.ralronia.app.data.AppAppearancePrefs
import com.ralronia.app.data.VideoCache
import com.ralronia.app.data.VideoStreamCache

class LynxVideoController(
    private val context: Context,
    val url: String,
    private val loop: Boolean,
    private val mute: Boolean
) {
    private var player: ExoPlayer? = null
    private var texture: TextureView? = null
    /**
     * Position kept while no player exists; getPosition falls back to it and attach starts the
     * media item at it.
     */
    private var retainedPosition = 0

    /**
     * Compose snapshot state, so composables reading these recompose on change; only this class
     * writes them.
     */
    var prepared by mutableStateOf(false); private set
    var playing by mutableStateOf(false); private set
    var duration by mutableIntStateOf(0); private set
    var error by mutableStateOf(false); private set
    var completed by mutableStateOf(false); private set
    /**
     * Starts true so a fresh controller reads as loading until the player reports its first state.
     */
    var buffering by mutableStateOf(true); private set
    var bufferedPercent by mutableIntStateOf(0); private set
    var aspectRatio by mutableFloatStateOf(16f / 9f); private set
    var speed by mutableFloatStateOf(1f); private set
    var muted by mutableStateOf(mute); private set
    var looping by mutableStateOf(loop); private set
    var backgroundPaused by mutableStateOf(false); private set

    private val handler = Handler(Looper.getMainLooper())
    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> transform() }
    /**
     * What the caller last asked for, as opposed to playing, which also needs the player ready;
     * attach applies it as playWhenReady and STATE_READY copies it into playing.
     */
    private var desiredPlaying = false
    private var videoWidth = 0
    private var videoHeight = 0
    private var round = false

    /**
     * Polls the buffered percentage every 250 ms while the player is loading, playing or
     * buffering, and stops rescheduling once none holds; listener callbacks post it again.
     */
    private val bufferTick = object : Runnable {
        override fun run() {
            val current = player ?: return
            bufferedPercent = current.bufferedPercentage.coerceIn(0, 100)
            if (current.isLoading || current.isPlaying || buffering) handler.postDelayed(this, 250)
        }
    }

    /**
     * The flag makes autoplay ignore requests until an explicit play(true) clears it.
     */
    fun pauseForBackground() {
        play(false)
        backgroundPaused = true
    }

    companion object {
        /** The controllers attached to a view, on the main thread. */
        private val attached = mutableSetOf<LynxVideoController>()

        /** The app went to the background: pauses round videos if [round], the others if [video]. */
        fun pauseAllForBackground(video: Boolean, round: Boolean) {
            // A round controller is paused only when round is true, any other only when video is
            // true.
            attached.filter { if (it.round) round else video }.forEach { it.pauseForBackground() }
        }
    }

    fun autoplay(value: Boolean) {
        if (!backgroundPaused) play(value)
    }

    fun frameBitmap(): Bitmap? = texture?.bitmap

    /**
     * Clamped into Int range so very long positions don't overflow; without a player the kept
     * position is returned.
     */
    fun getPosition(): Int =
        player?.currentPosition?.coerceIn(0, Int.MAX_VALUE.toLong())?.toInt() ?: retainedPosition

    // The names the players and screens read the same state and actions under.
    @get:JvmName("position")
    val position: Int get() = getPosition()

    fun isPlaying(): Boolean = playing

    fun togglePlay() = play(!playing)

    fun togglePlayPause() = togglePlay()

    /**
     * Unmuting while playback is wanted claims the audio lease; unmuting while paused claims
     * nothing here, because play(true) claims it later.
     */
    fun changeMute(value: Boolean) {
        muted = value
        if (!value && desiredPlaying) {
            MediaAudioLease.claim(this) {
                play(false)
                changeMute(true)
            }
        } else if (value) {
            MediaAudioLease.release(this)
        }
        player?.volume = if (value) 0f else 1f
    }

    fun changeLoop(value: Boolean) {
        looping = value
        player?.repeatMode = if (value) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    /**
     * Audible means play once with sound; otherwise the video loops silently.
     */
    fun setAudioMode(audible: Boolean) {
        changeLoop(!audible)
        changeMute(!audible)
    }

    /**
     * Order matters: the lease and desiredPlaying are set before playWhenReady, and a finished
     * video is rewound first so play restarts it.
     */
    fun play(value: Boolean) {
        if (value) backgroundPaused = false
        desiredPlaying = value
        if (value && !muted) {
            MediaAudioLease.claim(this) {
                play(false)
                changeMute(true)
            }
        } else if (!value) {
            MediaAudioLease.release(this)
        }
        if (value && completed) {
            player?.seekTo(0)
            completed = false
        }
        player?.playWhenReady = value
        // Before the player is ready this stays false; the STATE_READY handler then sets it from
        // desiredPlaying.
        playing = value && prepared && !completed
    }

    fun seekTo(ms: Int) {
        // Clamped to the known duration, so before it is known (duration 0) any seek, e.g. 5000
        // ms, becomes 0.
        retainedPosition = ms.coerceIn(0, duration.coerceAtLeast(0))
        player?.seekTo(retainedPosition.toLong())
        completed = false
    }

    fun changeSpeed(value: Float) {
        speed = value.coerceIn(0.2f, 3f)
        player?.setPlaybackSpeed(speed)
    }

    /**
     * Only the first call builds a player; later calls just record the view, the round flag and
     * membership in the attached set.
     */
    fun attach(view: TextureView, circular: Boolean) {
        texture = view
        round = circular
        attached += this
        if (player != null) return
        error = false
        buffering = true
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(3_000, 15_000, 100, 500)
            .build()
        val exo = ExoPlayer.Builder(context.applicationContext)
            .setMediaSourceFactory(DefaultMediaSourceFactory(VideoStreamCache.factory(context)))
            .setLoadControl(loadControl)
            .build()
        player = exo
        // With this preference the highest supported bitrate track is forced instead of adaptive
        // selection.
        if (AppAppearancePrefs.current.preferOriginalVideo) {
            exo.trackSelectionParameters = exo.trackSelectionParameters
                .buildUpon()
                .setForceHighestSupportedBitrate(true)
                .build()
        }
        exo.volume = if (muted) 0f else 1f
        exo.repeatMode = if (looping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        exo.setPlaybackSpeed(speed)
        exo.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build(),
            false
        )
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // Ignores events from a player that is no longer the current one.
                if (player !== exo) return
                buffering = state == Player.STATE_BUFFERING
                if (state == Player.STATE_READY) {
                    prepared = true
                    // An unknown duration (TIME_UNSET) becomes 0; otherwise it is clamped into Int
                    // range.
                    duration = exo.duration.takeIf { it != C.TIME_UNSET }?.coerceIn(0L, Int.MAX_VALUE.toLong())?.toInt() ?: 0
                    bufferedPercent = exo.bufferedPercentage.coerceIn(0, 100)
                    playing = desiredPlaying
                }
                if (state == Player.STATE_ENDED) {
                    MediaAudioLease.release(this@LynxVideoController)
                    completed = true
                    desiredPlaying = false
                    playing = false
                }
                // Removing before posting keeps at most one pending tick.
                handler.removeCallbacks(bufferTick)
                handler.post(bufferTick)
            }

            override fun onIsPlayingChanged(value: Boolean) {
                if (player === exo) playing = value
            }

            override fun onIsLoadingChanged(value: Boolean) {
                handler.removeCallbacks(bufferTick)
                handler.post(bufferTick)
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                videoWidth = videoSize.width
                videoHeight = videoSize.height
                if (videoSize.width > 0 && videoSize.height > 0) {
                    // Uses the pixel aspect ratio, so 1440×1080 with ratio 4/3 gives
                    // 1440·1.333/1080 ≈ 1.78.
                    aspectRatio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
                }
                transform()
            }

            override fun onPlayerError(failure: PlaybackException) {
                error = true
                prepared = false
                buffering = false
                playing = false
                MediaAudioLease.release(this@LynxVideoController)
            }
        })
        view.addOnLayoutChangeListener(layoutListener)
        exo.setVideoTextureView(view)
        // Loads whatever VideoCache.localOrUrl returns for url, starting at the kept position.
        exo.setMediaItem(MediaItem.fromUri(VideoCache.localOrUrl(context, url)), retainedPosition.toLong())
        exo.playWhenReady = desiredPlaying
        exo.prepare()
    }

    // Round views crop the video to fill them; rectangular views fit the whole video inside.
    private fun transform() {
        val view = texture ?: return
        if (view.width <= 0 || view.height <= 0 || videoWidth <= 0 || videoHeight <= 0) return
        val videoAspect = videoWidth.toFloat() / videoHeight
        val viewAspect = view.width.toFloat() / view.height
        // TextureView stretches the frame to the view, so the scale undoes that: a 16:9 video
        // (1.78) in a square view gives round 1.78×1 (sides cropped) and rectangular 1×0.5625
        // (letterboxed).
        val scaleX = if (round) (videoAspect / viewAspect).coerceAtLeast(1f) else (videoAspect / viewAspect).coerceAtMost(1f)
        val scaleY = if (round) (viewAspect / videoAspect).coerceAtLeast(1f) else (viewAspect / videoAspect).coerceAtMost(1f)
        val matrix = Matrix()
        matrix.setScale(scaleX, scaleY, view.width / 2f, view.height / 2f)
        view.setTransform(matrix)
    }

    fun release() {
        attached -= this
        MediaAudioLease.release(this)
        // Saved before the player is released, so the next attach resumes here.
        retainedPosition = getPosition()
        handler.removeCallbacks(bufferTick)
        texture?.keepScreenOn = false
        texture?.removeOnLayoutChangeListener(layoutListener)
        player?.release()
        player = null
        texture = null
        prepared = false
        playing = false
    }
}
