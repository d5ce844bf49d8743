/*
 * Builds the story preview frame, sized to the media aspect ratio. It fills the frame with a
 * video, a fitted image or a gradient, then layers the story text on top. While editingTextState
 * is true the text is a live field placed by yState. Otherwise, non-blank text is drawn as a
 * bitmap from storyTextBitmap, which can be dragged or tapped to edit again. Every state holder is
 * shared with the caller, so writes made here drive recomposition on both sides.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralronia.app.ui.components.LynxTextureVideo
import com.ralronia.app.ui.components.StoryTextStyle
import com.ralronia.app.ui.components.rememberLynxVideo
import com.ralronia.app.ui.components.storyTextBitmap
import com.ralronia.app.ui.components.storyTypeface

/**
 * Only the state holders change after construction. Density, media, isVideo, focus and style stay
 * fixed for the life of an instance.
 */
class StoryComposerBoxContent(
    private val density: Density,
    private val aspectState: MutableFloatState,
    private val media: Uri?,
    private val isVideo: Boolean,
    private val yState: MutableFloatState,
    private val focus: FocusRequester,
    private val textState: MutableState<String>,
    private val style: StoryTextStyle,
    private val editingTextState: MutableState<Boolean>,
    private val exportingState: MutableState<Boolean>,
    private val fontState: MutableState<String>,
    private val colorState: MutableIntState,
    private val textSizeState: MutableFloatState,
    private val alignmentState: MutableIntState,
    private val cameraState: MutableState<Boolean>,
    private val galleryState: MutableState<Boolean>,
    private val progressState: MutableIntState,
) {

@Composable
operator fun invoke(scope: BoxWithConstraintsScope) {
    // Fit the frame into the available space while keeping the media aspect ratio
    val aspect = aspectState.floatValue.coerceIn(0.2f, 5f)
    // The aspect is width divided by height. Clamping it to 0.2..5 means a zero or extreme stored
    // ratio can never give a degenerate frame.
    val maxW = scope.maxWidth
    // The frame takes the smaller of the available width and the width the full height would need.
    // With 360×640 dp, aspect 1 gives 360×360, and aspect 0.5 gives min(360, 320), so 320×640.
    val frameWidth = minOf(maxW, scope.maxHeight * aspect)
    val frameHeight = frameWidth / aspect
    // The pixel sizes are floored at 1 because frameHeightPx is used as a divisor below and both
    // sizes go to storyTextBitmap.
    val frameWidthPx = with(density) { frameWidth.roundToPx() }.coerceAtLeast(1)
    val frameHeightPx = with(density) { frameHeight.roundToPx() }.coerceAtLeast(1)

    Box(modifier = Modifier.size(frameWidth, frameHeight)) {
        if (media != null) {
            if (isVideo) {
                val videoCtl = rememberLynxVideo(uri = media.toString(), autoPlay = true, loop = false)
                LynxTextureVideo(
                    controller = videoCtl,
                    modifier = Modifier.fillMaxSize(),
                    controlsVisible = !editingTextState.value && !exportingState.value,
                )
                // The play/pause button uses the same condition as the player's own controls, so
                // it is hidden while editing text or exporting.
                if (!editingTextState.value && !exportingState.value) {
                    IconButton(
                        onClick = { videoCtl.togglePlayPause() },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp)
                            .background(Color.Black.copy(alpha = 0.45f), CircleShape),
                    ) {
                        Icon(
                            if (videoCtl.isPlaying()) Icons.Default.Pause else Icons.Default.PlayArrow,
                            contentDescription = null,
                            tint = Color.White,
                        )
                    }
                }
            } else {
                AsyncImage(
                    model = media,
                    contentDescription = "Предпросмотр истории",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                    onSuccess = { state ->
                        val dr = state.result.drawable
                        val iw = dr.intrinsicWidth.toFloat()
                        val ih = dr.intrinsicHeight.toFloat()
                        if (iw > 0f && ih > 0f) {
                            // When the image loads, its real ratio replaces the stored aspect and
                            // the frame recomposes to that shape. For example, 4000×3000 gives
                            // 1.333. Zero sizes are skipped, so the ratio never becomes NaN or
                            // infinite.
                            aspectState.floatValue = (iw / ih).coerceIn(0.2f, 5f)
                        }
                    },
                )
            }
        } else {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color(0xFF442960),
                                Color(0xFF16445A),
                            ),
                        ),
                    ),
            )
        }

        // Only one text layer is shown: the field while editing, the bitmap when not editing, and
        // nothing when the text is blank and not being edited.
        if (editingTextState.value) {
            // The FontFamily is rebuilt only when the font name changes, not on every
            // recomposition caused by typing.
            val tf = remember(fontState.value) { FontFamily(storyTypeface(fontState.value)) }
            // The field keeps its centred layout and is shifted only when drawn. A yState of 650
            // on a 2000 px frame moves it (650−500)×2000/1000 = 300 px down. The font size is a
            // fraction of the frame width: 1080 px × 0.05 gives 54 px, which is then converted to
            // sp.
            BasicTextField(
                value = textState.value,
                onValueChange = { textState.value = it },
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(0.88f)
                    .graphicsLayer {
                        // yState is stored in thousandths of the frame height, so it survives
                        // frame resizes; 500 is the centre, where the field already sits.
                        translationY = ((yState.floatValue - 500f) * frameHeightPx / 1000f)
                    }
                    .border(
                        width = 1.dp,
                        color = Color.White.copy(alpha = 0.5f),
                        shape = RoundedCornerShape(8.dp),
                    )
                    .focusRequester(focus),
                textStyle = TextStyle(
                    color = Color(colorState.intValue),
                    fontSize = with(density) {
                        (frameWidthPx * textSizeState.floatValue).toSp()
                    },
                    fontFamily = tf,
                    shadow = Shadow(Color.Black, blurRadius = 5f),
                    textAlign = when (alignmentState.intValue) {
                        // Same codes as AlignmentIcon: 0 is left, 2 is right, and anything else,
                        // including 1, is centred.
                        0 -> TextAlign.Left
                        2 -> TextAlign.Right
                        else -> TextAlign.Center
                    },
                ),
                cursorBrush = SolidColor(Color.White),
                decorationBox = { inner ->
                    Box {
                        // The placeholder uses the same computed size and disappears as soon as
                        // any character is typed, even a space.
                        if (textState.value.isEmpty()) {
                            Text(
                                "Текст",
                                color = Color.White,
                                fontSize = with(density) {
                                    (frameWidthPx * textSizeState.floatValue).toSp()
                                },
                            )
                        }
                        // inner() is the editable text itself and must always be called; calling
                        // it after the placeholder draws the typed text on top.
                        inner()
                    }
                },
            )
        } else if (textState.value.isNotBlank()) {
            // The bitmap stays cached until the frame's pixel size changes, because style is fixed
            // for this instance.
            val bmp = remember(frameWidthPx, frameHeightPx, style) {
                storyTextBitmap(frameWidthPx, frameHeightPx, style)
            }
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(media, frameHeightPx) {
                        // The detector restarts when media or frameHeightPx change, so the drag
                        // calculation always divides by the current height.
                        detectDragGestures { change, drag ->
                            change.consume()
                            // Converting pixels to thousandths of the height makes yState
                            // independent of screen size. A 40 px drag on a 2000 px frame adds 20.
                            val dy = drag.y / frameHeightPx.toFloat() * 1000f
                            // The stored position stays between 15% and 85% of the frame height.
                            yState.floatValue = (yState.floatValue + dy).coerceIn(150f, 850f)
                        }
                    }
                    .clickable {
                        // A tap anywhere on the frame, not only on the text, returns to editing.
                        editingTextState.value = true
                    },
            ) {
                drawImage(bmp.asImageBitmap(), topLeft = Offset.Zero)
            }
        }

        // This prompt appears only on an empty composer: no media, not editing, and no visible
        // text.
        if (media == null && !editingTextState.value && textState.value.isBlank()) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Поделись моментом", color = Color.White, fontSize = 23.sp)
                Row {
                    // These buttons only set cameraState or galleryState to true; nothing here
                    // sets them back to false.
                    TextButton(onClick = { cameraState.value = true }) {
                        Icon(
                            Icons.Default.PhotoCamera,
                            contentDescription = null,
                            tint = Color.White,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Камера", color = Color.White, fontSize = 16.sp)
                    }
                    TextButton(onClick = { galleryState.value = true }) {
                        Icon(
                            Icons.Default.PhotoLibrary,
                            contentDescription = null,
                            tint = Color.White,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Галерея", color = Color.White, fontSize = 16.sp)
                    }
                }
            }
        }

        // Drawn last, so the dimmed layer covers media, text and prompt. The percentage is shown
        // as stored, without clamping.
        if (exportingState.value) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.65f)),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = Color.White)
                    Text(
                        "Сохранение текста… ${progressState.intValue}%",
                        modifier = Modifier.padding(12.dp),
                        color = Color.White,
                    )
                }
            }
        }
    }
}
}
