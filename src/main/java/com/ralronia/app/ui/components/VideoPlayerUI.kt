/*
 * Builds a video player around a controller that is either created here or passed in, then layers
 * gestures, pinch zoom, swipe-down dismissal, overlays and menus on top of it. Most state is
 * remembered with the url as key, so a new url resets it. Several values are kept as State objects
 * and handed to helper actions, so those helpers and this composable read and write the same
 * values. Taps, buttons and drags drive play and seek calls on the controller. Effects react to
 * the controller's prepared, playing, completed and backgroundPaused flags and write the results
 * back into local state and the caller's callbacks.
 */
package com.ralronia.app.ui.components

import android.os.SystemClock
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Fullscreen
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.PictureInPictureAlt
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Speed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ralronia.app.data.AppAppearancePrefs
import kotlinx.coroutines.delay

// Video player with tap/double-tap/hold gestures, pinch zoom, swipe-down dismissal,
// an auto-hiding control overlay and muted-autoplay volume handoff.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LynxVideoPlayer(
    url: String,
    modifier: Modifier = Modifier,
    onSwipeDown: () -> Unit = {},
    embedded: Boolean = false,
    pip: Boolean = false,
    initialPosition: Int = 0,
    onControlsVisibleChanged: (Boolean) -> Unit = {},
    onReady: (Float) -> Unit = {},
    onPip: (() -> Unit)? = null,
    controllerOverride: LynxVideoController? = null,
    externalBottomInset: Dp = 0.dp,
    onPlayingChanged: (Boolean) -> Unit = {},
    playbackRequested: Boolean? = null,
    autoplay: Boolean = true,
    mute: Boolean = false,
    onDoubleTap: (() -> Unit)? = null,
    onEnded: () -> Unit = {},
    onFullscreen: (() -> Unit)? = null,
    onShowInChat: (() -> Unit)? = null,
    onReply: (() -> Unit)? = null,
    onForward: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
    onSearch: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val view = LocalView.current
    // The lifecycle is read inside the volume score, so only an owner that is at least RESUMED can
    // report a nonzero score.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The on-screen window area of this player in pixels, or 0 when less than half of it is
    // visible; set in onGloballyPositioned and returned as the volume score.
    var scopeActiveArea by remember(url) { mutableFloatStateOf(0f) }
    // Identity under which this player registers for the muted-autoplay volume handoff.
    val volumeKey = remember { Any() }
    // rememberLynxVideo is called even when controllerOverride is set, which keeps the composable
    // call order the same either way; c is the controller every later line uses.
    val ownController = rememberLynxVideo(url, mute = mute)
    val c = controllerOverride ?: ownController
    // playing, started and chrome are kept as State objects as well as delegates, because the
    // toggle and seek helpers receive the State itself and change it.
    val playingState = remember(url) { mutableStateOf(autoplay) }
    var playing by playingState
    // started is true up front when autoplaying or resuming; with embedded=true, autoplay=false
    // and initialPosition=0, both started and chrome begin false.
    val startedState = remember(url) { mutableStateOf(autoplay || initialPosition > 0) }
    var started by startedState
    val chromeState = remember(url) { mutableStateOf(!embedded || autoplay || initialPosition > 0) }
    var chrome by chromeState
    // Uptime millis of the last interaction; it is a key of the auto-hide effect, so each change
    // restarts the 3.5 s countdown.
    val interactionState = remember(url) { mutableLongStateOf(SystemClock.uptimeMillis()) }
    var interaction by interactionState
    // Seeded from initialPosition so the clock shows the resume point before the controller
    // reports a position.
    val positionState = remember(url) { mutableIntStateOf(initialPosition) }
    var position by positionState
    val seekingState = remember(url) { mutableStateOf(false) }
    var seeking by seekingState
    // The drag target on the seek bar, shown in the time label in place of position while seeking
    // is true.
    val seekState = remember(url) { mutableFloatStateOf(0f) }
    val seek by seekState
    // A pair of token and direction; the token grows on every jump, so the clear-flash effect
    // restarts even for repeated jumps in the same direction.
    var seekFlash by remember(url) { mutableStateOf<Pair<Int, Boolean>?>(null) }
    var seekFlashToken by remember(url) { mutableIntStateOf(0) }
    var seekForwardFlash by remember(url) { mutableStateOf(true) }
    // Zoom stays within 1 to 4, pan is in pixels, and drag is the downward distance accumulated by
    // the dismiss gesture.
    var zoom by remember(url) { mutableFloatStateOf(1f) }
    var pan by remember(url) { mutableStateOf(Offset.Zero) }
    var viewport by remember(url) { mutableStateOf(IntSize.Zero) }
    var drag by remember(url) { mutableFloatStateOf(0f) }
    val scope = rememberCoroutineScope()
    val moreMenuState = remember(url) { mutableStateOf(false) }
    var moreMenu by moreMenuState
    val exportBusyState = remember(url) { mutableStateOf(false) }
    val exportBusy by exportBusyState
    val exportErrorState = remember(url) { mutableStateOf<String?>(null) }
    var exportError by exportErrorState
    val exportSuccessState = remember(url) { mutableStateOf<String?>(null) }
    var exportSuccess by exportSuccessState
    val speedMenuState = remember(url) { mutableStateOf(false) }
    val speedMenu by speedMenuState
    // Null when no hold is active; otherwise its sign picks the label direction. A non-null value
    // also blocks auto-hide.
    var hold by remember(url) { mutableStateOf<Float?>(null) }
    // Keyed by c as well, so switching to another controller applies the initial seek again.
    var initialPositionApplied by remember(url, c) { mutableStateOf(false) }
    // The effects read these holders so they always call the latest callbacks without restarting
    // when the caller passes new lambdas.
    val latestChrome = androidx.compose.runtime.rememberUpdatedState(onControlsVisibleChanged)
    val latestReady = androidx.compose.runtime.rememberUpdatedState(onReady)
    val latestPlaying = androidx.compose.runtime.rememberUpdatedState(onPlayingChanged)
    val latestEnded = androidx.compose.runtime.rememberUpdatedState(onEnded)

    // Shows the overlay and stamps the interaction time, which restarts the hide countdown.
    fun touch() {
        chrome = true
        interaction = SystemClock.uptimeMillis()
    }

    // Flips local playing first and then passes the new value to the controller; setting started
    // removes the first-frame play button.
    fun toggle() {
        started = true
        playing = !playing
        c.play(playing)
        touch()
    }

    // Seeks by deltaMs and shows the seek ripple on the matching side.
    fun jump(deltaMs: Int) {
        // coerceAtLeast(0) keeps the range valid when duration is negative. With position 5000 and
        // delta -10000, the target becomes 0; with a negative duration, every jump lands on 0.
        val target = (position + deltaMs).coerceIn(0, c.duration.coerceAtLeast(0))
        c.seekTo(target)
        position = target
        // The direction and a fresh token are stored together so the ripple side and the clear
        // timer stay in step.
        seekForwardFlash = deltaMs > 0
        seekFlashToken += 1
        seekFlash = seekFlashToken to (deltaMs > 0)
        touch()
    }

    val reducedMotion = LynxMotion.reduced(MotionArea.Screens)
    // True for an embedded player that has never started, is paused and is not in
    // picture-in-picture; it shows the lone play button instead of the overlay.
    val telegramFirstFrame = embedded && !started && !playing && !pip
    // At least 1, so the seek bar helpers never receive a zero duration.
    val duration = c.duration.coerceAtLeast(1)
    // The reported ratio is clamped before animating: 16:9 (1.78) passes through, while a reported
    // 0 becomes 0.12.
    val ratio by animateFloatAsState(
        targetValue = c.aspectRatio.coerceIn(0.12f, 8f),
        animationSpec = LynxMotion.spec(180, MotionArea.Screens),
        label = "videoAspect"
    )
    // Start callback for the volume handoff: unmutes and starts playback, but only when the
    // controller is prepared and has no error.
    val latestVolumeStart by androidx.compose.runtime.rememberUpdatedState {
        if (c.prepared && !c.error) {
            c.changeMute(false)
            started = true
            playing = true
            c.play(true)
            touch()
        }
    }
    // Score callback: the visible area, but only while muted, prepared, error-free, not in
    // picture-in-picture, shown, window-focused and resumed; in every other case 0.
    val latestVolumeScore by androidx.compose.runtime.rememberUpdatedState {
        if (!pip && c.muted && c.prepared && !c.error && view.isShown && view.hasWindowFocus() && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) scopeActiveArea else 0f
    }
    // Registers once per player identity and unregisters when it leaves composition; the
    // updated-state lambdas keep the registered callbacks current.
    DisposableEffect(volumeKey) {
        VideoVolumePlayback.register(volumeKey, { latestVolumeScore() }, { latestVolumeStart() })
        onDispose { VideoVolumePlayback.unregister(volumeKey) }
    }
    // Pan is limited to half the extra size that zoom adds. At width 1000 and zoom 2, maxX is 500;
    // at zoom 1.001 or below, pan snaps back to zero.
    val transform = androidx.compose.foundation.gestures.rememberTransformableState { scale, pointChange, _ ->
        zoom = (zoom * scale).coerceIn(1f, 4f)
        val next = pan + pointChange
        val maxX = viewport.width * (zoom - 1f) / 2f
        val maxY = viewport.height * (zoom - 1f) / 2f
        pan = if (zoom <= 1.001f) Offset.Zero else Offset(next.x.coerceIn(-maxX, maxX), next.y.coerceIn(-maxY, maxY))
    }
    // The initial seek runs only once per url and controller, but onReady receives the aspect
    // ratio every time prepared turns true.
    LaunchedEffect(c.prepared) {
        if (c.prepared) {
            if (!initialPositionApplied) {
                if (initialPosition > 0) c.seekTo(initialPosition)
                initialPositionApplied = true
            }
            latestReady.value(c.aspectRatio)
        }
    }
    // Null leaves playback alone; true or false forces it on each change, and true also marks the
    // player as started.
    LaunchedEffect(playbackRequested) {
        playbackRequested?.let { requested ->
            if (requested) started = true
            playing = requested
            c.play(requested)
        }
    }
    // Reports false once the video has completed, even if local playing is still true.
    LaunchedEffect(playing, c.completed) {
        latestPlaying.value(playing && !c.completed)
    }
    // Polls the position while the controller plays: every 500 ms when the overlay is hidden or in
    // picture-in-picture, otherwise every 250 ms. A final read after the loop captures the
    // position where playback stopped.
    LaunchedEffect(c.playing) {
        while (c.playing) {
            position = c.position
            delay(if (pip || !chrome) 500L else 250L)
        }
        position = c.position
    }
    
    // When the controller pauses for the background, local state follows it and the overlay shows,
    // so the button shows play.
    LaunchedEffect(c.backgroundPaused) {
        if (c.backgroundPaused) {
            playing = false
            chrome = true
        }
    }
    
    // On completion, the clock is pinned to the full duration and the overlay is shown before
    // onEnded is called.
    LaunchedEffect(c.completed) {
        if (c.completed) {
            playing = false
            chrome = true
            position = c.duration
            latestEnded.value()
        }
    }
    // Picture-in-picture counts as hidden for the caller, even when chrome is true.
    LaunchedEffect(chrome, pip) { latestChrome.value(chrome && !pip) }
    // Seeking, either menu or an active hold cancels the countdown; a change to any key cancels
    // the pending delay and starts it again.
    LaunchedEffect(chrome, playing, seeking, speedMenu, moreMenu, hold, interaction) {
        if (chrome && playing && !seeking && !speedMenu && !moreMenu && hold == null) { delay(3500); chrome = false }
    }
    // Clears the ripple 650 ms after the latest jump; a newer token cancels the older wait.
    LaunchedEffect(seekFlashToken) {
        if (seekFlash != null) {
            delay(650)
            seekFlash = null
        }
    }

    val root = modifier
        .then(if (embedded) Modifier.aspectRatio(ratio) else Modifier)
        .onGloballyPositioned { coordinates ->
            val bounds = coordinates.boundsInWindow()
            // The visible part is the bounds clipped to the view. With 400 px of height and 300 on
            // screen, 75 % is visible and the area counts; with 150 of 400 on screen, the score
            // drops to 0.
            val visibleWidth = (minOf(bounds.right, view.width.toFloat()) - bounds.left.coerceAtLeast(0f)).coerceAtLeast(0f)
            val visibleHeight = (minOf(bounds.bottom, view.height.toFloat()) - bounds.top.coerceAtLeast(0f)).coerceAtLeast(0f)
            val area = bounds.width * bounds.height
            val visible = if (area <= 0f) 0f else visibleWidth * visibleHeight
            scopeActiveArea = if (visible >= area * 0.5f) visible else 0f
        }
        .clip(RoundedCornerShape(if (embedded) 22.dp else 0.dp))
        .background(Color.Black)

    Box(root, contentAlignment = Alignment.Center) {
        Box(
            Modifier.fillMaxSize().onSizeChanged {
                viewport = it
                val maxX = it.width * (zoom - 1f) / 2f
                val maxY = it.height * (zoom - 1f) / 2f
                pan = Offset(pan.x.coerceIn(-maxX, maxX), pan.y.coerceIn(-maxY, maxY))
            }.then(if (embedded) Modifier else Modifier.transformable(transform, canPan = { zoom > 1.001f }, lockRotationOnZoomPan = true))
                .semantics {
                    contentDescription = "Область видео"
                    stateDescription = if (c.muted) "Видео без звука" else "Видео со звуком"
                }
                .videoPlaybackGestures(
                    c,
                    !pip,
                    { _ ->
                        if (embedded && !started && !playing) toggle()
                        else {
                            // Otherwise a tap toggles the overlay; the fresh timestamp restarts
                            // the hide timer when the overlay is shown.
                            chrome = !chrome
                            interaction = SystemClock.uptimeMillis()
                        }
                    },
                    { offset ->
                        val left = viewport.width * 0.42f
                        // The 42 % to 58 % band goes to onDoubleTap when one is given. At width
                        // 1000, a tap at 450 calls it; a tap at 300 seeks back by seekSeconds
                        // times 1000 ms.
                        val right = viewport.width * 0.58f
                        if (onDoubleTap != null && offset.x >= left && offset.x <= right) onDoubleTap()
                        else jump((if (offset.x < viewport.width * 0.5f) -AppAppearancePrefs.current.seekSeconds else AppAppearancePrefs.current.seekSeconds) * 1000)
                    },
                    { rate -> hold = rate; touch() }
                )
                .pointerInput(url, embedded, zoom, pip) {
                    // Swipe-down works only full screen, outside picture-in-picture and unzoomed.
                    // Downward drag adds up, clamped at 0, and a release past 260 px calls
                    // onSwipeDown; any other release resets it.
                    if (!embedded && !pip) detectVerticalDragGestures(
                        onDragEnd = { if (zoom <= 1.001f && drag > 260f) onSwipeDown() else drag = 0f },
                        onDragCancel = { drag = 0f },
                        onVerticalDrag = { _, amount -> if (zoom <= 1.001f) drag = (drag + amount).coerceAtLeast(0f) }
                    )
                }
        ) {
            // The frame is scaled and panned for zoom, and it follows the swipe at 35 % of the
            // drag; playback is held while the seek bar is dragged.
            LynxTextureVideo(
                c,
                Modifier.fillMaxSize().graphicsLayer { scaleX = zoom; scaleY = zoom; translationX = pan.x; translationY = pan.y + drag * 0.35f },
                playing = playing && !seeking
            )
        }
        // The spinner shows while buffering or before prepare, unless the controller reports an
        // error.
        if ((c.buffering || !c.prepared) && !c.error) CircularProgressIndicator(Modifier.size(32.dp), color = Color.White, strokeWidth = 2.dp)
        if (c.error) Text("Не удалось открыть видео", Modifier.padding(18.dp), color = Color.White)
        // The first-frame play button waits for prepare, so it never covers an empty surface.
        AnimatedVisibility(
            visible = telegramFirstFrame && c.prepared,
            enter = fadeIn(LynxMotion.spec(150, MotionArea.Screens)),
            exit = fadeOut(LynxMotion.spec(150, MotionArea.Screens))
        ) {
            LynxIconButton(
                LynxVideoToggleAction(c, startedState, playingState, chromeState, interactionState),
                Modifier.size(54.dp).background(Color.Black.copy(0.48f), CircleShape)
            ) {
                Icon(Icons.Rounded.PlayArrow, "Воспроизвести", tint = Color.White)
            }
        }
        AnimatedVisibility(
            visible = chrome && !telegramFirstFrame && !pip && c.prepared,
            enter = fadeIn(LynxMotion.spec(150, MotionArea.Screens)),
            exit = fadeOut(LynxMotion.spec(180, MotionArea.Screens))
        ) {
            Box(contentAlignment = Alignment.Center) {
                // The center toggle shares the started, playing, chrome and interaction State with
                // this composable, so its icon and the hide timer stay in step.
                LynxIconButton(
                    LynxVideoPlayerToggle(c, startedState, playingState, chromeState, interactionState),
                    Modifier.size(62.dp).background(Color.Black.copy(0.48f), CircleShape)
                ) {
                    LynxVideoPlayerIcon(playingState)()
                }
            }
        }
        AnimatedVisibility(
            visible = chrome && !telegramFirstFrame && !pip,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(LynxMotion.spec(150, MotionArea.Screens)),
            exit = fadeOut(LynxMotion.spec(180, MotionArea.Screens))
        ) {
            // The gradient bottom bar is lifted by externalBottomInset; only the full-screen
            // player adds navigation bar padding.
            Column(
                Modifier.fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(0.72f))))
                    .then(if (embedded) Modifier else Modifier.navigationBarsPadding())
                    .padding(horizontal = 16.dp)
                    .padding(top = 24.dp, bottom = 8.dp + externalBottomInset),
                Arrangement.Top
            ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // While dragging the seek bar, the label shows the drag target instead of the
                // playback position.
                Text("${videoTime(if (seeking) seek.toInt() else position)} / ${videoTime(c.duration)}", Modifier.weight(1f), color = Color.White, style = MaterialTheme.typography.labelMedium)
                LynxIconButton(LynxVideoPlayerPipAction(onPip, c, context, url, playingState), Modifier.size(38.dp)) {
                    Icon(Icons.Rounded.PictureInPictureAlt, "Картинка в картинке", tint = Color.White)
                }
                // The fullscreen button appears only for embedded players.
                if (embedded) LynxIconButton(LynxVideoPlayerFullscreenAction(c, onFullscreen, context, url, playingState), Modifier.size(38.dp)) {
                    Icon(Icons.Rounded.Fullscreen, "Во весь экран", tint = Color.White)
                }
            }
            // The semantics, drag gesture, tap gesture and drawing all share the same seek and
            // position State, so a drag updates the label and the bar together.
            Canvas(
                Modifier.fillMaxWidth().height(30.dp)
                    .semantics(properties = LynxVideoPlayerSeekSemantics(duration, seekingState, seekState, positionState, c, chromeState, interactionState))
                    .pointerInput(url, duration) { LynxVideoPlayerSeekGesture(duration, seekingState, seekState, positionState, c, chromeState, interactionState) }
                    .pointerInput(url, duration) { detectSeekTaps(duration, c, positionState, chromeState, interactionState) },
                onDraw = ProgressBarDraw(c, duration, seekingState, seekState, positionState)
            )
            }
        }
        VideoSeekFeedback(
            visible = seekFlash != null && !pip,
            forward = seekForwardFlash,
            modifier = Modifier.fillMaxSize()
        )
        // Reduced motion makes this fade instant, while the other overlays use LynxMotion specs.
        AnimatedVisibility(
            visible = chrome && !telegramFirstFrame && !pip,
            modifier = Modifier.align(Alignment.TopEnd),
            enter = fadeIn(tween(if (reducedMotion) 0 else 150)),
            exit = fadeOut(tween(if (reducedMotion) 0 else 150))
        ) {
            Row(Modifier.then(if (embedded) Modifier else Modifier.statusBarsPadding()).padding(8.dp)) {
            Box {
                LynxIconButton(OpenSpeedMenu(speedMenuState, chromeState, interactionState)) {
                    Icon(Icons.Rounded.Speed, "Скорость", tint = Color.White)
                }
                LynxDropdownMenu(speedMenu, CloseSpeedMenu(speedMenuState)) {
                    SpeedMenuContent(c, speedMenuState, chromeState, interactionState)(this)
                }
            }
            Box {
                LynxIconButton(OpenMoreMenu(moreMenuState, chromeState, interactionState)) {
                    Icon(Icons.Rounded.MoreVert, "Дополнительно", tint = Color.White)
                }
                LynxDropdownMenu(moreMenu, MoreMenuDismiss(moreMenuState)) {
                    // Items with an optional callback appear only when that callback is given;
                    // each one closes the menu before acting.
                    onSearch?.let { DropdownMenuItem(text = { Text("Средство поиска") }, onClick = { moreMenu = false; it() }) }
                    DropdownMenuItem(text = { Text("Сохранить") }, enabled = !exportBusy, onClick = SaveVideoAction(context, url, exportSuccessState, scope, moreMenuState, exportBusyState, exportErrorState))
                    DropdownMenuItem(text = { Text("Поделиться") }, enabled = !exportBusy, onClick = ExportVideoIntentTrueAction(context, url, scope, moreMenuState, exportBusyState, exportErrorState))
                    DropdownMenuItem(text = { Text("Открыть в приложении") }, enabled = !exportBusy, onClick = ExportVideoIntentAction(context, url, scope, moreMenuState, exportBusyState, exportErrorState))
                    // frameBitmap is read at click time and only while prepared; the result is
                    // then passed to the export runner, which controls the busy and error state.
                    DropdownMenuItem(text = { Text("Копировать кадр") }, enabled = !exportBusy && c.prepared, onClick = {
                        runExport(scope, moreMenuState, exportBusyState, exportErrorState, CopyFrameAction(c.frameBitmap(), context, exportSuccessState))
                    })
                    onShowInChat?.let { DropdownMenuItem(text = { Text("Показать в чате") }, onClick = DismissMenuThenShowInChat(it, moreMenuState)) }
                    onReply?.let { DropdownMenuItem(text = { Text("Ответить") }, onClick = DismissMenuThenReply(it, moreMenuState)) }
                    onForward?.let { DropdownMenuItem(text = { Text("Переслать") }, onClick = DismissMenuThenForward(it, moreMenuState)) }
                    DropdownMenuItem(text = { Text("Картинка в картинке") }, onClick = PipOrOpenAction(onPip, c, context, url, moreMenuState, playingState))
                    onDelete?.let { DropdownMenuItem(text = { Text("Удалить") }, onClick = DismissMenuThenDelete(it, moreMenuState)) }
                }
            }
        }
            }
        // A positive hold rate shows the forward label, and a negative or zero rate shows the
        // backward one.
        if (hold != null && !pip) Text(if (hold!! > 0f) "2× ▶▶" else "◀◀ 2×", Modifier.align(Alignment.TopCenter).padding(top = 110.dp).background(Color.Black.copy(0.6f), CircleShape).padding(horizontal = 18.dp, vertical = 9.dp), color = Color.White)
        if (exportBusy) CircularProgressIndicator(Modifier.align(Alignment.TopStart).padding(start = 16.dp, top = 70.dp).size(24.dp), color = Color.White, strokeWidth = 2.dp)
        // The success message clears after 1.8 s; a new message restarts the timer because the
        // effect is keyed on the text.
        exportSuccess?.let {
            Text(it, Modifier.align(Alignment.TopCenter).padding(top = 80.dp).background(Color.Black.copy(0.7f), CircleShape).padding(12.dp), color = Color.White)
            LaunchedEffect(it) { delay(1800); exportSuccess = null }
        }
        // Dismissing the dialog or pressing its button clears the error, which removes the dialog.
        exportError?.let { AlertDialog({ exportError = null }, { TextButton(ClearExportErrorAction(exportErrorState)) { Text("OK") } }, text = { Text(it) }) }
    }
}

/**
 * Negative input is shown as 0:00. For example, 3725000 ms is 3725 s, which becomes 1:02:05, and
 * 65000 ms becomes 1:05.
 */
private fun videoTime(ms: Int): String {
    val safe = ms.coerceAtLeast(0)
    val seconds = safe / 1_000
    return if (seconds >= 3600) "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    else "%d:%02d".format(seconds / 60, seconds % 60)
}
