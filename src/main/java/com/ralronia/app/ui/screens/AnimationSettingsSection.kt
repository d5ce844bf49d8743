/*
 * Renders the animation settings card: it reads the current settings from AnimationPrefs, shows
 * rows for style, speed and interface effects plus six on/off switches, and saves each change by
 * passing AnimationPrefs.update a copy of the current settings with one field altered. A single
 * nullable chooser string decides which dialog is open, and closing or picking in a dialog sets it
 * back to null. MotionPreview plays a small sliding block for a given style and restarts when the
 * style, the speed, the reduced-motion state or a tap counter changes.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.AnimationPrefs
import com.ralronia.app.data.AnimationSettings
import com.ralronia.app.data.PowerSavingPrefs
import com.ralronia.app.ui.components.LynxChoiceDialog

import kotlin.math.PI
import kotlin.math.sin

@Composable
fun AnimationSettingsSection() {
    val settings = AnimationPrefs.current
    // Holds "style", "speed", "effects" or null, and the when block at the end shows the matching
    // dialog.
    var chooser by remember { mutableStateOf<String?>(null) }
    // Each pair maps a stored key to its label, and the same list feeds the effects dialog so the
    // keys written back match what this row looks up.
    val effects = remember {
        listOf("minimal" to "Минимальные", "standard" to "Стандартные", "extended" to "Расширенные")
    }
    Surface(
        modifier = Modifier.padding(horizontal = 16.dp),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column(modifier = Modifier.padding(vertical = 12.dp)) {
            Text("Анимации", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
            Row(modifier = Modifier.fillMaxWidth().clickable(onClick = remember { { chooser = "style" } }).padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                // settings.style must match a key in AnimationPrefs.styles, because first throws
                // when nothing matches.
                Column(modifier = Modifier.weight(1f)) { Text("Стиль анимаций"); Text(AnimationPrefs.styles.first { it.first == settings.style }.second, color = MaterialTheme.colorScheme.primary) }
                MotionPreview(settings.style)
            }
            AnimationChoice("Скорость анимаций", "${settings.speed}x", remember { { chooser = "speed" } })
            // A stored effects value that matches none of the keys is shown with the standard
            // label.
            AnimationChoice("Эффекты интерфейса", effects.find { it.first == settings.effects }?.second ?: "Стандартные", remember { { chooser = "effects" } })
            // The order of this list must match the index branches in the switch callback below:
            // index 0 sets screens and any index from 5 up sets liquidGlass.
            listOf(
                "Анимации открытия экранов" to settings.screens,
                "Анимации меню" to settings.menus,
                "Анимации сообщений" to settings.messages,
                "Анимации реакций" to settings.reactions,
                "Анимации Stories" to settings.stories,
                "Эффекты Liquid Glass" to settings.liquidGlass,
            ).forEachIndexed { index, item ->
                Row(modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The callback is remembered per index and per settings value, so it always
                    // copies the latest settings and a toggle does not undo earlier changes.
                    Text(item.first, modifier = Modifier.weight(1f)); Switch(item.second, remember(index, settings) { { value: Boolean -> AnimationPrefs.update(when (index) { 0 -> settings.copy(screens = value); 1 -> settings.copy(menus = value); 2 -> settings.copy(messages = value); 3 -> settings.copy(reactions = value); 4 -> settings.copy(stories = value); else -> settings.copy(liquidGlass = value) }) } })
                }
            }
            if (AnimationPrefs.systemReduced) Text("Анимации ограничены системными настройками доступности", modifier = Modifier.padding(20.dp), style = MaterialTheme.typography.bodySmall)
        }
    }
    // In the style dialog, tapping either the row or its radio button saves that style and closes
    // the dialog.
    when (chooser) {
        "style" -> AlertDialog(onDismissRequest = { chooser = null }, confirmButton = { TextButton(onClick = remember { { chooser = null } }) { Text("Закрыть") } }, title = { Text("Стиль анимаций") }, text = { LazyColumn { items(AnimationPrefs.styles) { style -> Row(modifier = Modifier.fillMaxWidth().clickable { AnimationPrefs.update(settings.copy(style = style.first)); chooser = null }.padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) { RadioButton(selected = settings.style == style.first, onClick = { AnimationPrefs.update(settings.copy(style = style.first)); chooser = null }); Text(style.second); Spacer(Modifier.weight(1f)); MotionPreview(style.first) } } } })
        "speed" -> LynxChoiceDialog("Скорость анимаций", listOf(0.5f, 0.75f, 1f, 1.25f).map { it.toString() to "${it}x" }, settings.speed.toString(), remember { { chooser = null } }) { AnimationPrefs.update(settings.copy(speed = it.toFloat())) }
        "effects" -> LynxChoiceDialog("Эффекты интерфейса", effects, settings.effects, remember { { chooser = null } }) { AnimationPrefs.update(settings.copy(effects = it)) }
    }
}

@Composable
private fun AnimationChoice(title: String, value: String, click: () -> Unit) {
    // The whole row opens the chooser, with the title on the left and the current value in the
    // primary color on the right.
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = click).padding(horizontal = 20.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f)); Text(value, color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
private fun MotionPreview(style: String) {
    // Progress runs from 0 to 1 and drives the block's offset and, for "liquid", its scale.
    val progress = remember { Animatable(0f) }
    // Bumped on tap so the LaunchedEffect below restarts the preview
    var replay by remember { mutableIntStateOf(0) }
    val speed = AnimationPrefs.current.speed
    // Reduced motion comes from the system setting, power saving, or the "none" style.
    val reduced = AnimationPrefs.systemReduced || PowerSavingPrefs.current.reduceAnimations || style == "none"
    // Progress always snaps back to 0 first, and when motion is reduced it stays there. Spring
    // stiffness grows with the square of speed, so 0.5x gives 40. For tween styles the base
    // duration is divided by speed, so "smooth" at 1.25x runs 700 / 1.25 = 560 ms.
    LaunchedEffect(style, speed, reduced, replay) { progress.snapTo(0f); if (!reduced) progress.animateTo(1f, if (style == "spring") spring(dampingRatio = 0.6f, stiffness = 160f * speed * speed) else tween((when (style) { "liquid" -> 750; "smooth" -> 700; "fast" -> 280; "soft" -> 850; else -> 480 } / speed).toInt(), easing = FastOutSlowInEasing)) }
    val accent = MaterialTheme.colorScheme.primary
    // "liquid" starts its gradient more transparent (0.25 alpha instead of 0.8).
    val track = remember(accent, style) { Brush.linearGradient(listOf(accent.copy(alpha = if (style == "liquid") 0.25f else 0.8f), accent.copy(alpha = 0.7f))) }
    // Each tap bumps replay, which restarts the effect above.
    Box(Modifier.size(60.dp, 32.dp).clickable(onClick = remember { { replay += 1 } }).background(MaterialTheme.colorScheme.surfaceContainerHigh, RoundedCornerShape(10.dp))) {
        Box(Modifier.padding(4.dp).size(24.dp).graphicsLayer {
            // The 24dp block starts 4dp in and moves 24dp, so its right edge ends at 52dp inside
            // the 60dp track. For "liquid", sin(progress·π) makes the scale peak at 1.035 halfway
            // through and return to 1 at the end.
            translationX = progress.value * 24.dp.toPx(); if (style == "liquid") { val s = 1f + sin(progress.value.toDouble() * PI).toFloat() * 0.035f; scaleX = s; scaleY = s }
        }.background(track, RoundedCornerShape(8.dp)))
    }
}
