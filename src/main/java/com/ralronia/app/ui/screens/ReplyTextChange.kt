/*
 * Text-change callback for the reply field; a pasted 1005-character string keeps only its first
 * 1000.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class ReplyTextChange(private val replyText: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) {
    // Replies are capped at 1000 characters
    replyText.value = it.take(1000)
  }
}
