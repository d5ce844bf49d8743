/*
 * Click callback that sets the shared exception mode to "always".
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class ExceptionAlwaysSelect(private val exceptionMode: MutableState<String>) : () -> Unit {
    override fun invoke() {
        exceptionMode.value = "always"
    }
}
