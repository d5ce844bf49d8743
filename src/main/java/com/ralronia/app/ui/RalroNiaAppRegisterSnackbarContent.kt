/*
 * Composable callback that renders a SnackbarHost bound to the given SnackbarHostState, usable as
 * a screen's snackbar slot.
 */
package com.ralronia.app.ui

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class RalroNiaAppRegisterSnackbarContent(
    private val snackbar: SnackbarHostState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SnackbarHost(hostState = snackbar)
    }
}
