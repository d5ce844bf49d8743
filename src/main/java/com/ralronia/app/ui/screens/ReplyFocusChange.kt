/*
 * Focus callback that copies whether the reply field is focused into shared state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

private class ReplyFocusChange(private val replyFocused: MutableState<Boolean>) : (FocusState) -> Unit {
  override fun invoke(it: FocusState) {
    replyFocused.value = it.isFocused
  }
}
