/*
 * Composable icon for the story pause toggle that reads the shared paused state to choose its
 * glyph and spoken label.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.icons.LynxIcons

private class PauseIcon(private val paused: MutableState<Boolean>) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
              // Both arguments read paused.value, so the icon recomposes on every toggle: it shows
              // play with the continue label while paused, and pause with the pause label
              // otherwise.
              Icon(
                  if (paused.value) LynxIcons.Default.playArrow else LynxIcons.Default.pause,
                  if (paused.value) "Продолжить историю" else "Пауза истории",
                  Modifier.size(21.dp),
                  Color.White
              )
            }
}
