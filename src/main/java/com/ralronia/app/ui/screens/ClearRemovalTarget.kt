package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto

private class ClearRemovalTarget(
    private val removalTarget: MutableState<ChatDto?>
) : Function0<Unit> {
    override fun invoke() {
        removalTarget.value = null
    }
}
