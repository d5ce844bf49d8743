package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class SetRemoveFromListFalse(
    private val removeFromList: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        removeFromList.value = false
    }
}
