package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class SetRemoveFromListTrue(
    private val removeFromList: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        removeFromList.value = true
    }
}
