/*
 * Helpers for a video player's on-screen controls. They change Compose state holders and drive a
 * LynxVideoController. touch, toggle and jump handle user actions, VideoSeekButton draws a
 * 10-second seek button, and a block of one-line extension accessors reads or writes single state
 * holders. toggle and jump do nothing unless controller.prepared is true, and each ends by calling
 * touch, so controlsShown and lastTouch show the latest interaction. In toggle the new playing
 * value is stored before it is passed to play.
 */
package com.ralronia.app.ui.components

import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sets controlsShown to true and stamps lastTouch with SystemClock.uptimeMillis. That clock is
 * monotonic and ignores wall-clock changes, so elapsed time measured from lastTouch stays
 * consistent.
 */
internal fun touch(controlsShown: MutableState<Boolean>, lastTouch: MutableLongState) {
    controlsShown.writeControlsShown(true)
    lastTouch.writeLastTouch(SystemClock.uptimeMillis())
}

/**
 * Flips play state based on controller.playing, not on the stored playing value. For example, if
 * controller.playing is true, playing is written false and play(false) is called. It also forces
 * controlsVisible to true.
 */
internal fun toggle(controller: LynxVideoController, controlsVisible: MutableState<Boolean>, playing: MutableState<Boolean>, controlsShown: MutableState<Boolean>, lastTouch: MutableLongState) {
    if (controller.prepared) {
        controlsVisible.writeControlsVisible(true)
        playing.writePlaying(!controller.playing)
        // Reads back the value just written, so play receives the new state rather than the old
        // one.
        controller.play(playing.readPlaying())
        touch(controlsShown, lastTouch)
    }
}

/**
 * Seeks by a signed offsetMs: negative moves back, positive moves forward. It records the new
 * position, the direction and a per-jump counter for observers.
 */
private fun jump(controller: LynxVideoController, position: MutableIntState, seeking: MutableState<Boolean>, seekState: MutableState<Pair<Int, Boolean>>, seekCount: MutableIntState, controlsShown: MutableState<Boolean>, lastTouch: MutableLongState, offsetMs: Int) {
    if (controller.prepared) {
        // Clamps the target to 0..duration. For example, position 5000 with offset -10000 gives
        // -5000, which becomes 0. Position 55000 with offset 10000 and duration 60000 gives 65000,
        // which becomes 60000.
        val next = (controller.position + offsetMs).coerceIn(0, controller.duration)
        controller.seekTo(next)
        position.writePositionMs(next)
        // seeking is true only for a positive offset, so an offset of 0 counts as backward.
        seeking.writeSeeking(offsetMs > 0)
        // Integer division truncates toward zero. So -10000 gives -10 seconds, and 1500 gives 1
        // second. The pair holds whole seconds and the direction flag.
        seekState.writeSeekState(offsetMs / 1000 to seeking.readSeeking())
        // Incremented on every jump, so observers see a change even when seekState holds an equal
        // pair twice in a row.
        seekCount.writeSeekCount(seekCount.readSeekCount() + 1)
        touch(controlsShown, lastTouch)
    }
}

/**
 * A 44dp touch target whose accessibility description depends on forward. A 28dp box centres the
 * canvas arrow and a fixed "10" label.
 */
@Composable
private fun VideoSeekButton(forward: Boolean, onClick: () -> Unit) {
    LynxIconButton(onClick, Modifier.size(44.dp).semantics { contentDescription = if (forward) "Вперёд на 10 секунд" else "Назад на 10 секунд" }) {
        Box(Modifier.size(28.dp), contentAlignment = Alignment.Center) {
            // Invokes the result of SeekArrowDrawer(forward) with the canvas draw scope.
            Canvas(Modifier.fillMaxSize()) { SeekArrowDrawer(forward)(this) }
            Text("10", color = Color.White, fontSize = 10.sp, maxLines = 1)
        }
    }
}

/**
 * Each accessor wraps one state property, so call sites name which piece of state they write.
 */
private fun MutableFloatState.writeProgress(value: Float) { this.floatValue = value }
private fun MutableLongState.writeLastTouch(value: Long) { this.longValue = value }
private fun MutableIntState.writePositionMs(value: Int) { this.intValue = value }
private fun MutableFloatState.writeBuffered(value: Float) { this.floatValue = value }
private fun MutableState<Pair<Int, Boolean>>.writeSeekState(value: Pair<Int, Boolean>) { this.value = value }
private fun MutableIntState.writeSeekCount(value: Int) { this.intValue = value }
private fun MutableFloatState.writeDragFraction(value: Float) { this.floatValue = value }
private fun MutableFloatState.writeScrubFraction(value: Float) { this.floatValue = value }
private fun MutableState<String>.writeTimeText(value: String) { this.value = value }
private fun MutableState<String>.writeLabel(value: String) { this.value = value }
private fun MutableState<Float?>.writeBoxedFloat(value: Float?) { this.value = value }
/**
 * These return the lambda currently held in the state, so callers invoke whatever callback is
 * stored at call time.
 */
private fun State<(Boolean) -> Unit>.readOnPlayingChange(): (Boolean) -> Unit = this.value
private fun State<(Float) -> Unit>.readOnProgressChange(): (Float) -> Unit = this.value
private fun State<(Boolean) -> Unit>.readOnVisibilityChange(): (Boolean) -> Unit = this.value
private fun State<() -> Unit>.readOnTap(): () -> Unit = this.value
private fun State<Float>.readFloatState(): Float = this.value

/**
 * Read and write accessors. The internal ones are visible across the module, the private ones only
 * in this file.
 */
private fun MutableFloatState.readProgress(): Float = this.floatValue
internal fun MutableState<Boolean>.readPlaying(): Boolean = this.value
internal fun MutableState<Boolean>.writePlaying(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.readControlsVisible(): Boolean = this.value
private fun MutableState<Boolean>.writeControlsVisible(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.readControlsShown(): Boolean = this.value
private fun MutableState<Boolean>.writeControlsShown(value: Boolean) { this.value = value }
private fun MutableLongState.readLastTouch(): Long = this.longValue
internal fun MutableIntState.readPositionMs(): Int = this.intValue
internal fun MutableState<Boolean>.readDragging(): Boolean = this.value
internal fun MutableState<Boolean>.writeDragging(value: Boolean) { this.value = value }
internal fun MutableFloatState.readBuffered(): Float = this.floatValue
private fun MutableState<Pair<Int, Boolean>>.readSeekState(): Pair<Int, Boolean> = this.value
private fun MutableIntState.readSeekCount(): Int = this.intValue
private fun MutableState<Boolean>.readSeeking(): Boolean = this.value
private fun MutableState<Boolean>.writeSeeking(value: Boolean) { this.value = value }
private fun MutableFloatState.readDragFraction(): Float = this.floatValue
private fun MutableState<Offset>.readOffset(): Offset = this.value
private fun MutableState<Offset>.writeOffset(value: Offset) { this.value = value }
private fun MutableState<IntSize>.readSize(): IntSize = this.value
private fun MutableState<IntSize>.writeSize(value: IntSize) { this.value = value }
internal fun MutableFloatState.readScrubFraction(): Float = this.floatValue
private fun MutableState<Boolean>.readError(): Boolean = this.value
private fun MutableState<Boolean>.writeError(value: Boolean) { this.value = value }
internal fun MutableState<Boolean>.readScrubbing(): Boolean = this.value
internal fun MutableState<Boolean>.writeScrubbing(value: Boolean) { this.value = value }
private fun MutableState<String>.readTimeText(): String = this.value
private fun MutableState<String>.readLabel(): String = this.value
private fun MutableState<Boolean>.readLongPress(): Boolean = this.value
private fun MutableState<Boolean>.writeLongPress(value: Boolean) { this.value = value }
/**
 * Returns null when no value is held, so callers must handle the null case.
 */
private fun MutableState<Float?>.readBoxedFloat(): Float? = this.value
private fun MutableState<Boolean>.readDismissed(): Boolean = this.value
private fun MutableState<Boolean>.writeDismissed(value: Boolean) { this.value = value }
private fun State<() -> Unit>.readOnAction(): () -> Unit = this.value
/**
 * Returns the provider lambda itself, not a float. The caller must invoke it to get the value.
 */
private fun State<() -> Float>.readFloatProvider(): () -> Float = this.value
