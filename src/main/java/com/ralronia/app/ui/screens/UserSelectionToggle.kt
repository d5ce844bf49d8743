package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.ChatPeerDto

/**
 * Toggles the user's id in the `selected` set.
 */
internal fun userSelectionToggle(
    user: ChatPeerDto,
    selected: MutableState<Set<Long>>,
): () -> Unit = {
    selected.value =
        if (user.id in selected.value) selected.value - user.id else selected.value + user.id
}
