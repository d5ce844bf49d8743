/*
 * Builds a click callback that sets the avatar-picker flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun openAvatarPicker(avatarPicker: MutableState<Boolean>): () -> Unit =
    { avatarPicker.value = true }
