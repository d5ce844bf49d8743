/*
 * Function object that sets the shared warned state to true when called; nothing here ever sets it
 * back to false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissWarningAction(
    private val warned: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { warned.value = true }
}
