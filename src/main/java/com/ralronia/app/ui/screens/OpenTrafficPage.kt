/*
 * Callback that sets the shared page state to the traffic page.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenTrafficPage(
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        page.value = "traffic"
    }
}
