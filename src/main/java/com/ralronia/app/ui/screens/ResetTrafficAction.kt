/*
 * Resets recorded traffic through DataStorage, then increments revision so readers refresh, and
 * closes the reset confirmation by setting it false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.DataStorage

internal class ResetTrafficAction(
    private val revision: MutableIntState,
    private val resetConfirm: MutableState<Boolean?>
) : () -> Unit {
    override fun invoke() {
        DataStorage.resetTraffic()
        revision.intValue = revision.intValue + 1
        resetConfirm.value = false
    }
}
