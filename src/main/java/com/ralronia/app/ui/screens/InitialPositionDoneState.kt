/*
 * Creates a fresh mutable flag starting at false, so each call yields independent state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object InitialPositionDoneState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(value = false)
}
