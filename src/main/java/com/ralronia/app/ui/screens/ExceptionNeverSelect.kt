/*
 * Click callback that sets the shared exception mode to "never".
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class ExceptionNeverSelect(private val exceptionMode: MutableState<String>) : () -> Unit {
    override fun invoke() {
        exceptionMode.value = "never"
    }
}
