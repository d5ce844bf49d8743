/*
 * Callback that stores each new caption-expanded flag into the shared Compose state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class CaptionExpandedChange(private val captionExpanded: MutableState<Boolean>) : (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    captionExpanded.value = value
  }
}
