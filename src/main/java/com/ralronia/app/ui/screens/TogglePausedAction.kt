/*
 * Click action that flips the shared paused flag each time it runs.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class TogglePausedAction(private val paused: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
            paused.value = !paused.value
          }
}
