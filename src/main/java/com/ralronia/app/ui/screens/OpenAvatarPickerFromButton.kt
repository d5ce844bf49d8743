/*
 * Returns a callback that sets the shared avatar-picker flag true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun openAvatarPickerFromButton(avatarPicker: MutableState<Boolean>): () -> Unit =
    { avatarPicker.value = true }
