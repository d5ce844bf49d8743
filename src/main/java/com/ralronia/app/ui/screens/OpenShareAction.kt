/*
 * Click action that sets the share-open flag to true; it never resets it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenShareAction(private val shareOpen: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    shareOpen.value = true
  }
}
