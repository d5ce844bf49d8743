/*
 * Sets the shared flag for creating a story from the chats screen back to false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseCreateStoryFromChats(
  private val createStoryFromChats: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    createStoryFromChats.value = false
  }
}
