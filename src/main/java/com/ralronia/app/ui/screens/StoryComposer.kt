/*
 * Builds the story editor as a full-screen dialog whose state is held in values remembered inside
 * StoryComposerDialog. The top bar switches between preview and text editing and, while editing,
 * opens the font strip and colour swatches. The centre canvas, drawn by StoryComposerBoxContent,
 * gets the media, the current text style and the camera, gallery and progress states. The bottom
 * area gathers caption, audience, album and duration. The publish button hands all of it to
 * ExportAndPublishClick together with the exporting and error states, and the gallery picker and
 * story camera write what they return back into media and isVideo.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ralronia.app.data.StoryAlbumDto
import com.ralronia.app.ui.components.LynxDropdownMenu
import com.ralronia.app.ui.components.LynxGalleryPicker
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxModalBottomSheet
import com.ralronia.app.ui.components.StoryCamera
import com.ralronia.app.ui.components.StoryTextStyle
import com.ralronia.app.ui.components.storyBackground
import com.ralronia.app.ui.components.storyTypeface
import com.ralronia.app.ui.icons.LynxIcons

/** The font names the composer offers (storyTypeface turns each into a system family). */
private val storyFonts = listOf("Roboto", "Serif", "Monospace", "Cursive")

/** The text colours the composer offers, as ARGB. */
private val storyColors = listOf(
    0xFFFFFFFF to "Белый", 0xFF000000 to "Чёрный", 0xFFFF3B30 to "Красный", 0xFFFF9500 to "Оранжевый",
    0xFFFFCC00 to "Жёлтый", 0xFF34C759 to "Зелёный", 0xFF007AFF to "Синий", 0xFFAF52DE to "Фиолетовый",
)

/**
 * Makes a story: a photo or video from the gallery or the story camera, or text alone on a
 * gradient, with text in a chosen font, colour and alignment drawn onto it; a caption, who sees it,
 * an album and how many hours it stays. Publishing hands (caption, media, visibility, album, hours)
 * to onPublish and closes.
 */
@Composable
fun StoryComposerDialog(
    onDismiss: () -> Unit,
    onPublish: (String, Uri?, String, String, Int) -> Unit,
    initialMedia: Uri? = null,
    albums: List<StoryAlbumDto> = emptyList(),
    onLoadAlbums: () -> Unit = {},
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    val media = remember { mutableStateOf(initialMedia) }
    // Only the initial media is checked here, through the content resolver's MIME type: a type
    // starting with "video/" gives true, while an unknown type or no media gives false. Media
    // picked later sets isVideo itself.
    val isVideo = remember { mutableStateOf(initialMedia?.let { context.contentResolver.getType(it)?.startsWith("video/") } == true) }
    val aspect = remember { mutableFloatStateOf(9f / 16f) }
    // The text's vertical position is kept in thousandths. StoryTextStyle receives y / 1000, so
    // the starting 500 is passed on as 0.5.
    val y = remember { mutableFloatStateOf(500f) }
    val focus = remember { FocusRequester() }
    val text = remember { mutableStateOf("") }
    val editing = remember { mutableStateOf(false) }
    val exporting = remember { mutableStateOf(false) }
    val font = remember(calculation = FontInit)
    val color = remember(calculation = ColorInit)
    val textSize = remember { mutableFloatStateOf(StoryTextStyle().size) }
    val alignment = remember(calculation = AlignmentStateInit)
    val camera = remember { mutableStateOf(false) }
    val gallery = remember { mutableStateOf(false) }
    val progress = remember { mutableIntStateOf(0) }
    val fonts = remember { mutableStateOf(false) }
    val palette = remember { mutableStateOf(false) }
    val caption = remember { mutableStateOf("") }
    val visibility = remember(calculation = VisibilityInit)
    val audienceOpen = remember { mutableStateOf(false) }
    val album = remember { mutableStateOf("") }
    val hours = remember(calculation = HoursInit)
    val durationMenu = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Rebuilt on every recomposition from the current text, colour, alignment, font, position and
    // size, so the canvas and the export always see the latest edit.
    val style = StoryTextStyle(text.value, color.intValue, alignment.intValue, font.value, y.floatValue / 1000f, textSize.floatValue)
    // Keyed on Unit, so the albums are requested once each time the dialog enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) { onLoadAlbums() }
    // Keyed on editing, so focus is requested each time editing turns on. This needs the
    // composable holding the focus requester to be on screen in that same state.
    LaunchedEffect(editing.value) { if (editing.value) focus.requestFocus() }
    // usePlatformDefaultWidth = false lets the dialog fill the screen instead of taking the
    // platform's dialog width, and decorFitsSystemWindows = false lets it draw under the system
    // bars.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        Column(Modifier.fillMaxSize().background(Color.Black)) {
            Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                LynxIconButton(onClick = onDismiss) { Icon(LynxIcons.Default.Close, "Закрыть", tint = Color.White) }
                Box(Modifier.weight(1f))
                if (editing.value) {
                    LynxIconButton(onClick = ToggleFonts(fonts, palette)) { Text("Aa", color = Color.White) }
                    LynxIconButton(onClick = TogglePalette(palette, fonts)) { PaletteIcon(color)() }
                    LynxIconButton(onClick = CycleAlignment(alignment)) { AlignmentIcon(alignment)() }
                    // Leaving edit mode also closes both pickers, so neither strip stays open over
                    // the preview.
                    TextButton(onClick = { editing.value = false; fonts.value = false; palette.value = false }) { Text("Готово", color = Color.White) }
                } else {
                    LynxIconButton(onClick = { editing.value = true }) { Icon(LynxIcons.Default.TextFields, "Текст", tint = Color.White) }
                }
            }
            if (fonts.value) {
                // The font names are scrolled sideways so all of them fit on narrow screens. Each
                // chip is drawn in its own typeface, and remember(name) builds that FontFamily
                // only once per name.
                Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    storyFonts.forEach { name ->
                        val selected = font.value == name
                        Text(
                            name, color = if (selected) Color.Black else Color.White,
                            fontFamily = remember(name) { FontFamily(storyTypeface(name)) },
                            modifier = Modifier.background(if (selected) Color.White else Color.White.copy(alpha = 0.2f), CircleShape)
                                .clickable { font.value = name }.padding(horizontal = 12.dp, vertical = 6.dp),
                        )
                    }
                }
            }
            if (palette.value) {
                Row(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each colour is a Long. c.toInt() keeps its low 32 bits, which is exactly the
                    // ARGB Int that Color(Int) expects; for example 0xFFFFFFFF becomes -1, which
                    // is opaque white.
                    storyColors.forEach { (c, name) ->
                        Box(
                            Modifier.size(30.dp).background(Color(c.toInt()), CircleShape).border(2.dp, Color.White, CircleShape)
                                .semantics { contentDescription = name }.clickable(onClick = ColorPickSelect(c, color, palette)),
                        )
                    }
                }
            }
            // weight(1f) gives the canvas whatever height the bars and fields leave over. The
            // constraints scope is passed into the content lambda so it can size itself from them.
            BoxWithConstraints(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                StoryComposerBoxContent(
                    density, aspect, media.value, isVideo.value, y, focus, text, style, editing, exporting,
                    font, color, textSize, alignment, camera, gallery, progress,
                ).invoke(this)
            }
            // Shown only while error holds a message, between the canvas and the caption field.
            error.value?.let { Text(it, Modifier.padding(horizontal = 12.dp), color = Color(0xFFFF6B6B)) }
            OutlinedTextField(
                caption.value, { caption.value = it }, Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                placeholder = { Text("Подпись") },
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White),
            )
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { audienceOpen.value = true }) {
                    Icon(LynxIcons.Default.Visibility, null, tint = Color.White)
                    Text(audienceLabel(visibility.value), Modifier.padding(start = 6.dp), color = Color.White)
                }
                Box {
                    TextButton(onClick = { durationMenu.value = true }) {
                        Icon(LynxIcons.Default.Timer, null, tint = Color.White)
                        Text("${hours.intValue} ч", Modifier.padding(start = 6.dp), color = Color.White)
                    }
                    LynxDropdownMenu(durationMenu.value, { durationMenu.value = false }) { HoursDropdownContent(hours, durationMenu) }
                }
                Box(Modifier.weight(1f))
                // Publishing is allowed when no export is running and at least one of media, text
                // or caption is present. With only a caption, out below is null and the story is
                // published with no media.
                Button(
                    enabled = !exporting.value && (media.value != null || text.value.isNotBlank() || caption.value.isNotBlank()),
                    onClick = {
                        // Text with no photo or video is drawn onto the gradient, which becomes the story's photo.
                        val out = media.value ?: if (text.value.isNotBlank()) storyBackground(context) else null
                        ExportAndPublishClick(
                            keyboard, scope, exporting, error, out, onPublish, onDismiss, context, isVideo.value, style,
                            progress, caption, visibility, album, hours,
                        ).invoke()
                    },
                ) { Text("Опубликовать") }
            }
        }
        if (audienceOpen.value) {
            LynxModalBottomSheet({ audienceOpen.value = false }) {
                Text("Кто увидит историю", Modifier.padding(16.dp))
                VisibilityOptionsContent(VisibilitySelected(visibility), visibility.value)()
                // The album name is cut to its first 80 characters on every edit. A name typed
                // here and a chip tapped below both end up in the same field.
                OutlinedTextField(album.value, { album.value = it.take(80) }, Modifier.fillMaxWidth().padding(16.dp), label = { Text("Альбом") }, singleLine = true)
                Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping an existing album copies its name into the field, so what is
                    // published is still whatever the field holds.
                    albums.forEach { a -> TextButton(onClick = { album.value = a.name }) { Text(a.name) } }
                }
                TextButton(onClick = { audienceOpen.value = false }, Modifier.align(Alignment.End).padding(16.dp)) { Text("Готово") }
            }
        }
        // The picker stays in composition and its visibility is driven by gallery. A pick replaces
        // both the media and its video flag, then closes the picker.
        LynxGalleryPicker(
            visible = gallery.value,
            onDismiss = { gallery.value = false },
            onSelected = { item -> media.value = item.uri; isVideo.value = item.isVideo; gallery.value = false },
        )
        // The camera is composed only while open. A capture replaces the media and its video flag
        // the same way a gallery pick does.
        if (camera.value) {
            StoryCamera(
                onDismiss = { camera.value = false },
                onCaptured = { uri, video -> media.value = uri; isVideo.value = video; camera.value = false },
            )
        }
    }
}

/**
 * Turns a visibility value into the label on the audience button. Any value other than "followers"
 * or "private", including an empty one, is shown as "Все".
 */
private fun audienceLabel(visibility: String): String = when (visibility) {
    "followers" -> "Подписчики"
    "private" -> "Только я"
    else -> "Все"
}
