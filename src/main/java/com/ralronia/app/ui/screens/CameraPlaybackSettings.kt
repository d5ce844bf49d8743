/*
 * Renders one of three settings panels, chosen by the section string ("tabs", "camera" or
 * "playback"), and saves every change by passing a modified copy of the current AppAppearance to
 * AppAppearancePrefs.update. Toggle rows write as soon as their switch changes. Choice rows only
 * set a chooser key; the shared dialog block at the end of the composable reads that key to pick a
 * title, options and the selected value, then maps the picked value back to the matching field.
 * Private row helpers give the rows a common layout.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.AppAppearance
import com.ralronia.app.data.AppAppearancePrefs
import com.ralronia.app.ui.components.LynxCameraOptions
import com.ralronia.app.ui.components.LynxChoiceDialog

/**
 * Any section string other than the three handled ones renders an empty padded column. The chooser
 * and autoPause state is remembered locally, so it resets when the composable leaves composition.
 */
@Composable
fun CameraPlaybackSettings(section: String) {
    val prefs = AppAppearancePrefs.current
    // Null means no dialog is shown; a key such as "tabs", "round", "seek" or "camera" opens the
    // matching dialog below.
    val chooser = remember { mutableStateOf<String?>(null) }
    // Only expands or collapses the three per-media checkboxes; it is never persisted.
    val autoPause = remember { mutableStateOf(false) }
    // Any target other than "video" or "voice" writes pauseRound, so the "round" checkbox relies
    // on this else branch.
    fun setPauseValue(target: String, current: AppAppearance, value: Boolean) {
        AppAppearancePrefs.update(
            when (target) {
                "video" -> current.copy(pauseVideo = value)
                "voice" -> current.copy(pauseVoice = value)
                else -> current.copy(pauseRound = value)
            }
        )
    }
    val context = LocalContext.current
    // Keyed on section and context, so the device query reruns only when one of them changes. For
    // any section but "camera" the && short-circuits and the query is skipped.
    val stabilizationAvailable = remember(section, context) {
        section == "camera" && LynxCameraOptions.supportsStabilization(context)
    }
    // Each pair holds the stored key first and the displayed label second; only the key is written
    // to prefs.
    val topTabStyles = listOf(
        "outline" to "Таблетка — контур",
        "filled" to "Таблетка — заливка",
        "glass" to "Жидкое стекло Lynx",
        "compact" to "Компактная таблетка"
    )
    val roundCameras = listOf(
        "front" to "Фронтальная",
        "back" to "Основная",
        "ask" to "Спрашивать"
    )
    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        if (section == "tabs") {
            Surface(shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surfaceContainerLow) {
                // If the stored style matches no key, orEmpty leaves the value text blank instead
                // of failing.
                val current = topTabStyles.firstOrNull { it.first == prefs.topTabStyle }?.second.orEmpty()
                ChoiceRow("Стиль верхних вкладок", current) { chooser.value = "tabs" }
            }
        }
        if (section == "camera") {
            Surface(shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surfaceContainerLow) {
                Column(Modifier.padding(vertical = 10.dp)) {
                    SectionTitle("Камера")
                    // Shows fixed text whatever cameraBackend holds, because CameraX is the only
                    // option the dialog offers.
                    ChoiceRow("Тип камеры", "CameraX") { chooser.value = "camera" }
                    ToggleRow(
                        "Расширенный диапазон FPS",
                        "До 60 кадров/с, если выбранная камера поддерживает",
                        prefs.extendedCameraFps
                    ) {
                        // Each toggle copies prefs as read during this composition, so other
                        // fields keep the values they had when the row was drawn.
                        AppAppearancePrefs.update(prefs.copy(extendedCameraFps = it))
                    }
                    // When stabilization is unavailable, the row is disabled and drawn as off, but
                    // a stored cameraStabilization of true is left untouched.
                    ToggleRow(
                        "Стабилизация",
                        if (stabilizationAvailable) "На камерах с поддержкой стабилизации видео" else "Не поддерживается устройством",
                        prefs.cameraStabilization,
                        enabled = stabilizationAvailable
                    ) {
                        AppAppearancePrefs.update(prefs.copy(cameraStabilization = it))
                    }
                    ChoiceRow(
                        "Камера видеосообщений",
                        roundCameras.firstOrNull { it.first == prefs.roundCamera }?.second.orEmpty()
                    ) { chooser.value = "round" }
                    ToggleRow(
                        "Запоминать последнюю камеру",
                        "При записи видеосообщений будет автоматически выбрана последняя использованная камера",
                        prefs.rememberRoundCamera
                    ) {
                        AppAppearancePrefs.update(prefs.copy(rememberRoundCamera = it))
                    }
                    ToggleRow(
                        "Статичный зум",
                        "При записи видеосообщений приближение не сбрасывается, если отпустить пальцы",
                        prefs.staticRoundZoom
                    ) {
                        AppAppearancePrefs.update(prefs.copy(staticRoundZoom = it))
                    }
                }
            }
        }
        if (section == "playback") {
            Surface(shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surfaceContainerLow) {
                Column(Modifier.padding(vertical = 10.dp)) {
                    SectionTitle("Видео и воспроизведение")
                    // The value text is built from the stored integer, for example 10 gives "10
                    // сек" (seconds), whether or not that number is among the dialog's options.
                    ChoiceRow("Перемотка двойным нажатием", "${prefs.seekSeconds} сек") { chooser.value = "seek" }
                    ToggleRow(
                        "Предпочитать исходное качество (видео)",
                        "Максимальное доступное качество; иначе обычное воспроизведение",
                        prefs.preferOriginalVideo
                    ) {
                        AppAppearancePrefs.update(prefs.copy(preferOriginalVideo = it))
                    }
                    ToggleRow(
                        "Включение звука кнопками громкости",
                        "Первое нажатие включает звук в открытом видео, следующие изменяют громкость",
                        prefs.volumeUnmute
                    ) { AppAppearancePrefs.update(prefs.copy(volumeUnmute = it)) }
                    // Counts the enabled flags. For example, video on, voice off and round on
                    // gives 2, so the row shows "2/3".
                    val pauseCount = listOf(prefs.pauseVideo, prefs.pauseVoice, prefs.pauseRound).count { it }
                    ChoiceRow("Автопауза", "$pauseCount/3") { autoPause.value = !autoPause.value }
                    if (autoPause.value) {
                        // The whole row and its checkbox both call setPauseValue with the negated
                        // captured value, so tapping either one flips that flag. The Boolean that
                        // Checkbox passes to onCheckedChange is ignored.
                        listOf(
                            Triple("Видео", prefs.pauseVideo, "video"),
                            Triple("Голосовые", prefs.pauseVoice, "voice"),
                            Triple("Кружки", prefs.pauseRound, "round")
                        ).forEach { (label, value, target) ->
                            Row(
                                Modifier.fillMaxWidth().clickable { setPauseValue(target, prefs, !value) }.padding(horizontal = 16.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) { Checkbox(checked = value, onCheckedChange = { setPauseValue(target, prefs, !value) }); Text(label) }
                        }
                        Text("Приостанавливает медиа при блокировке или сворачивании. Продолжить можно вручную.", Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
    // A non-null chooser key opens one dialog. Every key other than "tabs", "round" and "seek"
    // falls to the camera-type branch, which offers only "camerax" and writes cameraBackend.
    chooser.value?.let { key ->
        val (title, options, selected) = when (key) {
            "tabs" -> Triple("Стиль верхних вкладок", topTabStyles, prefs.topTabStyle)
            "round" -> Triple("Камера видеосообщений", roundCameras, prefs.roundCamera)
            "seek" -> Triple("Перемотка двойным нажатием", listOf(5, 10, 15, 30).map { it.toString() to "$it сек" }, prefs.seekSeconds.toString())
            else -> Triple("Тип камеры", listOf("camerax" to "CameraX"), "camerax")
        }
        // Only the dismiss callback clears chooser. For "seek", toInt cannot fail on listed
        // choices because the options are built from integers, and "10" is stored as 10.
        LynxChoiceDialog(title, options, selected, { chooser.value = null }) { value ->
            AppAppearancePrefs.update(
                when (key) {
                    "tabs" -> prefs.copy(topTabStyle = value)
                    "round" -> prefs.copy(roundCamera = value)
                    "seek" -> prefs.copy(seekSeconds = value.toInt())
                    else -> prefs.copy(cameraBackend = value)
                }
            )
        }
    }
}

/**
 * Section header with the same 20dp horizontal inset as the rows beneath it.
 */
@Composable private fun SectionTitle(title: String) = Text(title, Modifier.padding(horizontal = 20.dp, vertical = 10.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
/**
 * The title takes all remaining width through weight(1f), and the value is capped at 150dp, so a
 * long label wraps instead of pushing the title aside.
 */
@Composable
private fun ChoiceRow(title: String, value: String, onClick: () -> Unit) = Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 15.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) { Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge); Text(value, Modifier.widthIn(max = 150.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium) }
/**
 * The switch shows value && enabled, so a disabled row always looks off. onValue receives the new
 * checked state directly from Switch.
 */
@Composable
private fun ToggleRow(
    title: String,
    detail: String,
    value: Boolean,
    enabled: Boolean = true,
    onValue: (Boolean) -> Unit
) =
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f).padding(end = 12.dp)) { Text(title); Text(detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }; Switch(checked = value && enabled, onCheckedChange = onValue, enabled = enabled) }
